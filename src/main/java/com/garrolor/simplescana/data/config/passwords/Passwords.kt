/*
 * Stores the quit and settings passwords as strings in a private SharedPreferences file named by
 * fileId, and offers both as transfer items of its section.
 */
package com.garrolor.simplescana.data.config.passwords

import android.content.Context
import com.garrolor.simplescana.common.data.config.valuetypes.StringValue
import com.garrolor.simplescana.common.data.config.valuetypes.TransferItemInterface
import com.garrolor.simplescana.common.data.config.valuetypes.TransferSectionInterface
import com.garrolor.simplescana.data.App

class Passwords(private val fileId: String, override val section: String) :
	TransferSectionInterface {
	private val preferences =
		App.languages.file.context.getSharedPreferences(fileId, Context.MODE_PRIVATE)
	val quit = StringValue(preferences, "quit", "04105")
	val settings = StringValue(preferences, "settings", "04105")

	override val transferItems: List<TransferItemInterface> = listOf(quit, settings)

	companion object {
		// A password counts as activated whenever it is non-empty, so storing an empty string
		// turns that check off.
		fun isActivated(password: String) = password.isNotEmpty()
	}
}
