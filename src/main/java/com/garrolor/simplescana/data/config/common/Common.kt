/*
 * Groups the common settings: two boolean flags in a private preferences file named by fileId,
 * plus scan-engine and language sections that each get their own file derived from fileId. For
 * example, "main" yields "main.scanengine" and "main.language". All four are listed in
 * transferItems.
 */
package com.garrolor.simplescana.data.config.common

import android.content.Context
import android.view.View
import com.garrolor.simplescana.common.data.config.valuetypes.BooleanValue
import com.garrolor.simplescana.common.data.config.valuetypes.TransferItemInterface
import com.garrolor.simplescana.common.data.config.valuetypes.TransferSectionInterface
import com.garrolor.simplescana.data.App

class Common(private val fileId: String, override val section: String): TransferSectionInterface {
	private val preferences = App.languages.file.context.getSharedPreferences(fileId, Context.MODE_PRIVATE)
	val backButtonOnTop = BooleanValue(preferences, "backButtonOnTop", false)

	val showKeyboardOnFocus = BooleanValue(preferences,"showKeyboardOnFocus", false)
	val scanengine = Scanengine("$fileId.scanengine", "scanengine", Scanengine.Enum.ZXing)
	val language = Language("$fileId.language", "language", Language.Enum.Default)

	override val transferItems = listOf(backButtonOnTop,showKeyboardOnFocus,scanengine,language)

	/**
	 * onTop falls back to the stored flag when omitted, exactly one of the two bars is made
	 * visible, and a null view is skipped.
	 */
	fun setBackButtonPosition(taskbarHeader: View?, taskbarFooter: View?, onTop: Boolean = backButtonOnTop.value) {
		if (onTop) {
			taskbarHeader?.visibility = View.VISIBLE
			taskbarFooter?.visibility = View.GONE
		} else {
			taskbarHeader?.visibility = View.GONE
			taskbarFooter?.visibility = View.VISIBLE
		}
	}

}
