/*
 * Marks which side of the exchange a Commands instance speaks for.
 */
package com.garrolor.simplescana.transfer.tanIP

enum class Direction { Client, Server }
