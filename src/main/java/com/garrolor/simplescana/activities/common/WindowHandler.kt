/*
 * Gathers per-activity window helpers for an AppCompatActivity: lazily created keyboard and wait
 * handlers, a snack handler, title setup and detection of Enter or Done in text input. The owning
 * activity must call onCreate with a function that sets its content view. onCreate registers this
 * instance as App.currentWindowHandler, initialises the keyboard, runs that function, and only
 * then creates the snack handler.
 */
package com.garrolor.simplescana.activities.common

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.garrolor.simplescana.common.data.KeyboardHandler
import com.garrolor.simplescana.common.data.SnackHandler
import com.garrolor.simplescana.common.extensions.getStack
import com.garrolor.simplescana.data.App

class WindowHandler(
    val owner: AppCompatActivity
) {

    companion object {
        const val LOGTAG = "com.garrolor.simplescan.activities.common.Window_DefaultActiviy"
        const val SPINNER_SKIP_AFTER_INITIALIZING = "<SPINNER_SKIP_AFTER_INITIALIZING>"
    }

    /**
     * Stays null until onCreate has run.
     */
    var snackHandler: SnackHandler? = null
        private set

    val keyboard:KeyboardHandler by lazy { KeyboardHandler(owner) }

    //wait
    val wait :WaitHandler by lazy { WaitHandler(owner) }

    fun onCreate(funSetContentView: ()->Unit) {
        App.currentWindowHandler = this
        resetTitle()

        //Keyboard
        keyboard.init()

        funSetContentView()

        //Snacks
        snackHandler = SnackHandler.create(this)

    }

    /**
     * Reads the label resource declared for this activity in the manifest. A labelRes of 0 means
     * none was set, so the current title is kept. A lookup failure is only logged.
     */
    private fun resetTitle(){
        try {
            val label = owner.packageManager.getActivityInfo(owner.componentName, PackageManager.GET_META_DATA).labelRes
            if (label != 0) { owner.setTitle(label) }
        } catch (e: PackageManager.NameNotFoundException) { Log.e(LOGTAG, e.getStack()) }
    }

    fun onPostCreate() {}

    fun buttonKeyboardClick(view: View) {
        keyboard.toggle()
    }

    /**
     * Never returns null; if no view has focus, a fresh, unattached View is created.
     */
    fun getCurrentSoftInputView(activity: Activity):View {
        return activity.run{ this.getCurrentFocus() ?: View(this) }
    }


    /**
     * Finishes the activity and removes its task from the recent tasks list.
     */
    fun quit() {
        owner.finishAndRemoveTask()
    }



    //Keyboard

    fun isInputDone(v: View, actionId: Int,event: KeyEvent?): Boolean {
        // IME_ACTION_DONE returns true whatever the event is. Otherwise only the key-up of Enter
        // or numpad Enter counts, so one Enter press, which sends down then up, yields true once.
        // A null event with any other actionId gives false.
        if (    actionId== EditorInfo.IME_ACTION_DONE   ) {
            Log.d(LOGTAG,"EditorInfo.IME_ACTION_DONE --> true")
            return true
        }
        else if (event == null) {
            Log.d(LOGTAG,"event==null --> false")
            return false
        }
        else if (
            event.action == KeyEvent.ACTION_UP
            && event.keyCode == KeyEvent.KEYCODE_ENTER
        ) {
            Log.d(LOGTAG,"event.keyCode == KeyEvent.KEYCODE_ENTER --> true")
            return true
        }
        else if (
            event.action == KeyEvent.ACTION_UP
            && event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
        ) {
            Log.d(LOGTAG,"event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER --> true")
            return true
        }
        else {
            Log.d(LOGTAG,"else --> false")
            return false
        }
    }
    /**
     * Applies the same key-up Enter test without checking an IME action.
     */
    fun isInputDone(event: KeyEvent): Boolean =  (
            event.action == KeyEvent.ACTION_UP
         && (   event.keyCode == KeyEvent.KEYCODE_ENTER || event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER  )
        )


    fun requestFocusInListener(view: View) {
        view.run {
            requestFocus()
            val inputMethodManager = owner.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
        }
    }

}
