/*
 * Keeps two string settings, key and keyParity64, in a private SharedPreferences file named by
 * fileId, lists both for transfer, and can clear them together.
 */
package com.garrolor.simplescana.data.config.license

import android.content.Context
import com.garrolor.simplescana.common.data.config.ConfigTransaction
import com.garrolor.simplescana.common.data.config.valuetypes.StringValue
import com.garrolor.simplescana.common.data.config.valuetypes.TransferItemInterface
import com.garrolor.simplescana.common.data.config.valuetypes.TransferSectionInterface
import com.garrolor.simplescana.data.App

class License(private val fileId: String, override val section: String) :
	TransferSectionInterface {

	/**
	 * Writes empty strings to both values in one ConfigTransaction, so they are cleared by a
	 * single commit rather than one at a time.
	 */
	fun reset() {
		ConfigTransaction().apply {
			add(key, "")
			add(keyParity64, "")
		}.commit()
	}

	private val preferences =
		App.languages.file.context.getSharedPreferences(fileId, Context.MODE_PRIVATE)
	val key = StringValue(preferences, "key")
	val keyParity64 = StringValue(preferences, "keyParity64")

	override val transferItems: List<TransferItemInterface> = listOf(key, keyParity64)
}
