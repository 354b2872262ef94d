/*
 * Holds one string setting, ProductKey, in a private SharedPreferences file named by fileId, and
 * offers it as the only transfer item of its section.
 */
package com.garrolor.simplescana.data.config.cortex

import android.content.Context
import com.garrolor.simplescana.common.data.config.valuetypes.StringValue
import com.garrolor.simplescana.common.data.config.valuetypes.TransferItemInterface
import com.garrolor.simplescana.common.data.config.valuetypes.TransferSectionInterface
import com.garrolor.simplescana.data.App

class Cortex(private val fileId: String, override val section: String) :
	TransferSectionInterface {
	/**
	 * This is read when a Cortex is built, so App.languages.file.context must already be available
	 * at that point.
	 */
	private val preferences =
		App.languages.file.context.getSharedPreferences(fileId, Context.MODE_PRIVATE)
	val productKey = StringValue(preferences, "ProductKey")

	override val transferItems: List<TransferItemInterface> = listOf(productKey)
}
