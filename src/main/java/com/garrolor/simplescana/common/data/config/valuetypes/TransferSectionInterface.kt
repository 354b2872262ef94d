/*
 * Pairs a section name with the transfer items that belong to it.
 */
package com.garrolor.simplescana.common.data.config.valuetypes

interface TransferSectionInterface {
    val transferItems:List<TransferItemInterface>
    val section: String
}
