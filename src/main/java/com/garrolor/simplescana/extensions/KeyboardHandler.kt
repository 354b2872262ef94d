/*
 * Shows the keyboard for the view when the show-on-focus setting is on, otherwise just focuses it.
 */
package com.garrolor.simplescana.extensions

import android.view.View
import com.garrolor.simplescana.common.data.KeyboardHandler
import com.garrolor.simplescana.data.App

fun KeyboardHandler.autoShow(focusView: View) {
	if(App.config.common.showKeyboardOnFocus.value)
		show(focusView)
	else
		focusView.requestFocus()
}
