/*
 * Contract for a setting that can write its value into a ConfigSectionRecord, read one back into a
 * ConfigTransaction, or add a default instead.
 */
package com.garrolor.simplescana.common.data.config.valuetypes

import com.garrolor.simplescana.common.data.config.ConfigTransaction
import com.garrolor.simplescana.data.config.configfile.ConfigSectionRecord

interface TransferItemInterface {
    fun sectionAdd(section: ConfigSectionRecord)
    fun sectionRead(transaction: ConfigTransaction, section: ConfigSectionRecord)
    fun sectionReadDefault(transaction: ConfigTransaction)
}
