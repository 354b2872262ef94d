/*
 * Shows user feedback (info, warning, error and saved messages, plus modal dialogs), each paired
 * with a SoundPlayer sound. The public helpers only pick a look and a sound, then hand off to
 * _info for transient messages or to dialog for modal ones. _info shows texts under 100 characters
 * as a snack from the window's snack handler, or as a centered Toast when no snack is available,
 * and turns longer texts into a silent dialog. Both paths build their UI inside the callback given
 * to SoundPlayer.play. The companion's _toasts list is shared by every call so that a new Toast
 * can cancel the ones still on screen.
 */
package com.garrolor.simplescana.activities.common

import android.content.res.Resources
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.extensions.getMessage
import com.garrolor.simplescana.common.soundPlayer.SoundPlayer
import com.garrolor.simplescana.common.soundPlayer.SoundPlayer.Sounds
import com.garrolor.simplescana.common.soundPlayer.SoundPlayer.Sounds.Bad
import com.garrolor.simplescana.common.soundPlayer.SoundPlayer.Sounds.Good
import com.garrolor.simplescana.common.soundPlayer.SoundPlayer.Sounds.None
import com.garrolor.simplescana.common.soundPlayer.SoundPlayer.Sounds.Warning
import com.garrolor.simplescana.common.soundPlayer.SoundPlayer.Sync
import com.garrolor.simplescana.data.App
import android.graphics.drawable.ColorDrawable

/**
 * Has no instance state; every entry point lives in the companion, so callers use
 * ToastMessages.info(...) and the like without creating an object.
 */
class ToastMessages {

    /* Enums */
    enum class InfoStyle { Info, Warning, Error, Saved, Deny }

    /**
     * Each value matches one fixed button view in R.layout.dialog_error and is also the value a
     * dialog reports to its funResult callback.
     */
    enum class DialogButton {
        Cancel, Ok, Yes, No
    }

    /**
     * Selects the dialog background drawable and text color; Error has no branch of its own in
     * dialog and is handled by its else case, sharing the error look with Deny.
     */
    enum class DialogStyle { Info, Warning, Error, Saved, Deny }

    companion object {
        /** Provide the list of toasts currently shown and make it available to cancel them
         */
        private val _toasts = mutableListOf<Toast>()


        /* *******************************************************************************************
        *
        * SECTION: Toast messages
        *
        *  ******************************************************************************************/
        fun todo(windowHandler: WindowHandler, funReturn: () -> Unit = {}) {
            // The text comes from a string resource, so this message needs no caller input beyond
            // the window.
            val text = Globals.getString(R.string.common_TODO)
            _info(windowHandler, InfoStyle.Warning, Warning, text, funReturn)
        }

        fun info(windowHandler: WindowHandler, sound: Sounds, text: String, funReturn: () -> Unit = {}) {
            // The only toast helper that lets the caller choose the sound; the look is always
            // Info.
            _info(windowHandler, InfoStyle.Info, sound, text, funReturn)
        }

        fun infoGood(windowHandler: WindowHandler, text: String, funReturn: () -> Unit = {}) {
            _info(windowHandler, InfoStyle.Info, Good, text, funReturn)
        }

        fun infoSilent(windowHandler: WindowHandler, text: String, funReturn: () -> Unit = {}) {
            // Sounds.None keeps the Info look but plays nothing.
            _info(windowHandler, InfoStyle.Info, None, text, funReturn)
        }

        fun infoDialogGood(
            windowHandler: WindowHandler,
            text: String,
            funResult: (dialogResult: DialogButton) -> Unit = {}
        ) {
            // Goes straight to dialog, so the text is modal whatever its length, unlike the toast
            // helpers.
            dialog(windowHandler, Good, DialogStyle.Info, text, listOf(DialogButton.Ok), funResult)
        }

        fun error(windowHandler: WindowHandler, text: String, funReturn: () -> Unit = {}) {
            _info(windowHandler, InfoStyle.Error, Bad, text, funReturn)
        }

        fun warning(windowHandler: WindowHandler, text: String, funReturn: () -> Unit = {}) {
            _info(windowHandler, InfoStyle.Warning, Warning, text, funReturn)
        }

        fun deny(windowHandler: WindowHandler, text: String, funReturn: () -> Unit = {}) {
            // Pairs the Warning look with the Bad sound, so it looks like warning but sounds like
            // error.
            _info(windowHandler, InfoStyle.Warning, Bad, text, funReturn)
        }

        fun saved(windowHandler: WindowHandler, funReturn: () -> Unit = {}) {
            // Uses the shared common_saved string; the overload below takes caller text instead.
            val text = Globals.getString(R.string.common_saved)
            _info(windowHandler, InfoStyle.Saved, Good, text, funReturn)
        }

        fun saved(windowHandler: WindowHandler, text: String, funReturn: () -> Unit = {}) {
            _info(windowHandler, InfoStyle.Saved, Good, text, funReturn)
        }


        /* *******************************************************************************************
        *
        * SECTION: Dialogs
        *
        *  ******************************************************************************************/

        fun warningDialog(
            windowHandler: WindowHandler,
            text: String,
            buttons: List<DialogButton> = listOf(DialogButton.Ok),
            funResult: (dialogResult: DialogButton) -> Unit = {}
        ) {
            // The only dialog helper whose button set the caller can choose; the others always
            // show Ok alone.
            dialog(windowHandler, Warning, DialogStyle.Warning, text, buttons, funResult)
        }

        fun errorDialog(
            windowHandler: WindowHandler,
            text: String,
            funResult: (dialogResult: DialogButton) -> Unit = {}
        ) {
            dialog(windowHandler, Bad, DialogStyle.Error, text, listOf(DialogButton.Ok), funResult)
        }

        fun errorDialog(
            windowHandler: WindowHandler,
            e: Exception,
            funResult: (dialogResult: DialogButton) -> Unit = {}
        ) {
            // The dialog text comes from the getMessage extension on the exception, not from a
            // caller string.
            val text = e.getMessage()
            dialog(windowHandler, Bad, DialogStyle.Error, text, listOf(DialogButton.Ok), funResult)
        }

        fun denyDialog(
            windowHandler: WindowHandler,
            text: String,
            funResult: (dialogResult: DialogButton) -> Unit = {}
        ) {
            // Shows the Warning look with the Bad sound, matching deny for toasts.
            dialog(windowHandler, Bad, DialogStyle.Warning, text, listOf(DialogButton.Ok), funResult)
        }

        fun dialog(
            windowHandler: WindowHandler,
            sound: Sounds,
            style: DialogStyle,
            text: String,
            buttons: List<DialogButton> = listOf(DialogButton.Ok),
            funResult: (dialogResult: DialogButton) -> Unit
        ) {

            // The whole dialog is built inside the callback handed to SoundPlayer.play, so nothing
            // appears until the player invokes it; the trailing empty lambda is its second
            // callback.
            SoundPlayer.play(sound, Sync.Lazy, {
                val dialogBuilder = AlertDialog.Builder(windowHandler.owner)
                // The content root is passed only as the inflate parent with attachToRoot false,
                // so layout params resolve but the view stays unattached until the dialog owns it.
                val rootView: ViewGroup =
                    windowHandler.owner.findViewById(android.R.id.content)
                val dialogView: View = LayoutInflater.from(windowHandler.owner)
                    .inflate(R.layout.dialog_error, rootView, false)

                val toastContainer = dialogView.findViewById<LinearLayout>(R.id.custom_toast_container)
                val textView = dialogView.findViewById<TextView>(R.id.text)
                textView.text = text
                // A null theme makes getColor resolve the color resources without any theme
                // attributes.
                val theme: Resources.Theme? = null

                when (style) {
                    DialogStyle.Info -> {
                        // Drawables and colors come from App.languages.current.context rather than
                        // the owner activity, so resources resolve through that context.
                        toastContainer.background = AppCompatResources.getDrawable(
                            App.languages.current.context, R.drawable.layered_dialog_info
                        )
                        textView.setTextColor(
                            App.languages.current.context.resources.getColor(
                                R.color.colorMessage_Info_Text_Fore, theme
                            )
                        )
                    }

                    DialogStyle.Warning -> {
                        toastContainer.background = AppCompatResources.getDrawable(
                            App.languages.current.context, R.drawable.layered_dialog_warning
                        )
                        textView.setTextColor(
                            App.languages.current.context.resources.getColor(
                                R.color.colorMessage_Warning_Text_Fore, theme
                            )
                        )
                    }

                    DialogStyle.Saved -> {
                        toastContainer.background = AppCompatResources.getDrawable(
                            App.languages.current.context, R.drawable.layered_dialog_saved
                        )
                        textView.setTextColor(
                            App.languages.current.context.resources.getColor(
                                R.color.colorMessage_Saved_Text_Fore, theme
                            )
                        )
                    }

                    DialogStyle.Deny -> {
                        toastContainer.background = AppCompatResources.getDrawable(
                            App.languages.current.context, R.drawable.layered_dialog_error
                        )
                        textView.setTextColor(
                            App.languages.current.context.resources.getColor(
                                R.color.colorMessage_Error_Text_Fore, theme
                            )
                        )
                    }

                    else -> {
                        toastContainer.background = AppCompatResources.getDrawable(
                            App.languages.current.context, R.drawable.layered_dialog_error
                        )
                        textView.setTextColor(
                            App.languages.current.context.resources.getColor(
                                R.color.colorMessage_Error_Text_Fore, theme
                            )
                        )
                    }
                }

                dialogBuilder.setView(dialogView)
                val alertDialog = dialogBuilder.create()
                // Tapping outside does not close the dialog; back can still cancel it, which
                // reaches the cancel listener below.
                alertDialog.setCanceledOnTouchOutside(false)
                val buttonOk = dialogView.findViewById<Button>(R.id.buttonOk)
                val buttonYes = dialogView.findViewById<Button>(R.id.buttonYes)
                val buttonNo = dialogView.findViewById<Button>(R.id.buttonNo)
                val buttonCancel = dialogView.findViewById<Button>(R.id.buttonCancel)

                // Each of the four buttons is either shown with its label and a click handler or
                // hidden; for example buttons = [Yes, No] leaves Ok and Cancel GONE.
                _dialogSetButton(
                    alertDialog, buttonOk, DialogButton.Ok, buttons, funResult, R.string.dialog_button_Ok
                )
                _dialogSetButton(
                    alertDialog, buttonYes, DialogButton.Yes, buttons, funResult, R.string.dialog_button_Yes
                )
                _dialogSetButton(
                    alertDialog, buttonNo, DialogButton.No, buttons, funResult, R.string.dialog_button_No
                )
                _dialogSetButton(
                    alertDialog, buttonCancel, DialogButton.Cancel, buttons, funResult, R.string.dialog_button_Cancel
                )

                // A transparent window background lets the layered drawable on the container
                // define the visible shape instead of the default dialog frame.
                alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                // Cancelling reports DialogButton.Cancel even when Cancel is not in the buttons
                // list, so callers should expect it from any dialog.
                alertDialog.setOnCancelListener { dialog -> dialog.cancel(); funResult(DialogButton.Cancel) }
                // Showing goes through runOnUiThread, so it runs on the owner's main thread
                // whichever thread invokes this callback.
                windowHandler.owner.runOnUiThread { alertDialog.show() }

            }, {})
        }


        /* *******************************************************************************************
        *
        * SECTION: Private methods
        *
        *  ******************************************************************************************/
        private fun _info(
            windowHandler: WindowHandler,
            style: InfoStyle,
            sound: Sounds,
            text: String,
            funReturn: () -> Unit
        ) {

            // funReturn is passed to SoundPlayer.play as its second callback rather than being
            // called here, and it is never tied to when the message closes.
            SoundPlayer.play(sound, Sync.Lazy, {
                // 99 characters or fewer gives a snack or Toast; 100 or more becomes a modal
                // dialog.
                if (text.length < 100) {
                    // These start as the error look, so Deny, which no branch below handles, keeps
                    // the error drawable and color.
                    var drawableId = R.drawable.layered_toast_error
                    var colorId = R.color.colorMessage_Error_Text_Fore
                    when (style) {
                        InfoStyle.Info -> {
                            drawableId = R.drawable.layered_toast_info
                            colorId = R.color.colorMessage_Info_Text_Fore
                        }

                        InfoStyle.Warning -> {
                            drawableId = R.drawable.layered_toast_warning
                            colorId = R.color.colorMessage_Warning_Text_Fore
                        }

                        InfoStyle.Saved -> {
                            drawableId = R.drawable.layered_toast_saved
                            colorId = R.color.colorMessage_Saved_Text_Fore
                        }

                        else -> {}
                    }

                    // Either the handler or createSnack may give null; both cases fall back to a
                    // Toast on the owner.
                    var snack = windowHandler.snackHandler?.createSnack(drawableId, colorId, text)
                    if (snack == null) {
                        val toast = Toast(windowHandler.owner)
                        // Under 30 characters gives LENGTH_SHORT; for example a 29-character text
                        // is short and a 45-character one is long.
                        if (text.length < 30) toast.duration = Toast.LENGTH_SHORT
                        else toast.duration = Toast.LENGTH_LONG
                        toast.setText(text)
                        toast.setGravity(Gravity.CENTER, 0, 0)

                        // Cancel all other toasts to immediately shows the new one
                        // Without waiting for the old one to finish
                        _toasts.forEach { it.cancel() }
                        // After clearing, the list holds only the Toast about to be shown, so the
                        // next call cancels exactly that one.
                        _toasts.clear()
                        _toasts.add(toast)

                        toast.show()
                    } else {
                        // The same 30-character cut as for Toasts: a 20-character text gets 800, a
                        // 60-character one gets 1500.
                        if (text.length < 30) snack.duration = 800
                        else snack.duration = 1500
                        snack.show()
                    }
                } else {
                    // Long texts are shown as a silent dialog instead
                    when (style) {
                        // The dialog gets Sounds.None because the outer play call already handled
                        // this message's sound; its button result is discarded.
                        InfoStyle.Info -> dialog(windowHandler, None, DialogStyle.Info, text, listOf(DialogButton.Ok)) {}
                        InfoStyle.Warning -> dialog(windowHandler, None, DialogStyle.Warning, text, listOf(DialogButton.Ok)) {}
                        InfoStyle.Saved -> dialog(windowHandler, None, DialogStyle.Saved, text, listOf(DialogButton.Ok)) {}
                        InfoStyle.Deny -> dialog(windowHandler, None, DialogStyle.Deny, text, listOf(DialogButton.Ok)) {}
                        else -> dialog(windowHandler, None, DialogStyle.Error, text, listOf(DialogButton.Ok)) {}
                    }
                }
            }, funReturn)
        }


        /**
         * Wires one dialog button: if it is requested it gets its localized label and a click
         * handler, otherwise it is removed from layout.
         */
        private fun _dialogSetButton(
            alertDialog: AlertDialog,
            button: Button,
            dialogButton: DialogButton,
            buttons: List<DialogButton>,
            funResult: (dialogResult: DialogButton) -> Unit,
            resId: Int
        ) {
            // Uses contains, so listing a button twice changes nothing and the order of the list
            // has no effect on layout.
            if (buttons.contains(dialogButton)) {
                button.text = Globals.getString(resId)
                button.setOnClickListener {
                    // Dismisses only while the dialog is showing, then always reports the pressed
                    // button to funResult.
                    if (alertDialog.isShowing) alertDialog.dismiss()
                    funResult(dialogButton)
                }
            } else button.visibility = View.GONE

        }

    }
}
