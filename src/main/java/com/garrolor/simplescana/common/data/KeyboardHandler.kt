/*
 * Tracks whether the soft keyboard is open by measuring the root view's visible display frame on
 * each global layout pass, and lets callers show, hide or toggle it. Show, hide and the no-view
 * toggle fire previewEvent before acting, and each measurement fires changeEvent; once init runs,
 * both are forwarded to anyEvent. A companion lock list holds timed entries after a hide, and show
 * and waitForCompletion wait until those entries expire so a show does not collide with a pending
 * hide. isOpen measures nothing until init has stored the root view.
 */
package com.garrolor.simplescana.common.data

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class KeyboardHandler(private val _activity: Activity) {
    companion object {
        /**
         * Shared by all instances; each entry added by addWait is removed by a background
         * coroutine after its delay, so isLocked stays true while any delay is still running.
         */
        internal val llWait: LockList = LockList("KeyboardHandler.llWait")
        private const val KEYBOARD_HIDE_TIME: Long = 50
        /**
         * 100 ms, long enough to cover the immediate hide and the second hide posted at 50 ms.
         */
        private const val KEYBOARD_HIDE_TIME_DOUBLE = KEYBOARD_HIDE_TIME * 2

    }
    //region Vars
    //region Init
    private var _activityRootView: View? = null
    //endregion

    //region Values
    private var _isOpen: Boolean = false
    /**
     * Held while changeEvent fires, so updateIsOpen returns early if a listener causes another
     * layout pass.
     */
    val llUpdateIsOpen: LockList = LockList("keyboard updateIsOpen")
    //endregion

    //region Triggers
    private val previewEventTrigger: EventHandler.Trigger<Boolean, Unit> = EventHandler.Trigger()
    val previewEvent: EventHandler.Observable<Boolean, Unit> = previewEventTrigger.observable
    private val changeEventTrigger: EventHandler.Trigger<Boolean, Unit> = EventHandler.Trigger()
    val changeEvent: EventHandler.Observable<Boolean, Unit> = changeEventTrigger.observable
    private val anyEventTrigger: EventHandler.Trigger<Boolean, Unit> = EventHandler.Trigger()
    val anyEvent: EventHandler.Observable<Boolean, Unit> = anyEventTrigger.observable
    //endregion
    //endregion

    //region Init
    fun init() {
        // Root of the window holding the content view; updateIsOpen measures this view.
        _activityRootView = _activity.findViewById<View>(android.R.id.content).rootView
        _activityRootView?.let { setKeyboardListener(it) }
        // Forwarding is registered here, so anyEvent stays silent until init runs.
        previewEvent.listenPermanent { anyEventTrigger.trigger(it) } //trigger anyEvent with this
        changeEvent.listenPermanent { anyEventTrigger.trigger(it) } //trigger anyEvent with this
    }
    fun free() {
        changeEventTrigger.clear()
        previewEventTrigger.clear()
        anyEventTrigger.clear()
    }
    //endregion

    //region Properties
    val isOpen: Boolean
        get() {
            // Measures on every read, so the value follows the current layout; it stays false
            // before init because the root view is still null.
            updateIsOpen()
            return _isOpen
        }

    val isClosed: Boolean
        get() = !isOpen

    fun hide() {
        previewEventTrigger.trigger(false)

        val inputManager = _activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val currentSoftInputView = getCurrentSoftInputView(_activity)

        // Hides at once, then again after KEYBOARD_HIDE_TIME, with a wait twice that long so a
        // show issued meanwhile waits until both calls have run. With nothing focused, a new
        // detached View's windowToken is used.
        inputManager.hideSoftInputFromWindow(currentSoftInputView.windowToken, 0)
        addWait(KEYBOARD_HIDE_TIME_DOUBLE)
        currentSoftInputView.postDelayed({
            inputManager.hideSoftInputFromWindow(
                currentSoftInputView.windowToken,
                0
            )
        }, KEYBOARD_HIDE_TIME)
    }
    //endregion

    //region Wait
    fun addWait(timeMillis: Long) {
        val liWait = LockItem("liWait")
        llWait.add(liWait)
        GlobalScope.launch(Dispatchers.Default) {
            delay(timeMillis)
            llWait.remove(liWait)
        }
    }
    /**
     * Extends the wait by 100 ms from now, then runs the action once every pending wait has ended.
     */
    fun waitExtra(followingAction: () -> Unit) {
        addWait(KEYBOARD_HIDE_TIME_DOUBLE)
        waitForCompletion(followingAction)
    }
    fun waitForCompletion() {
        if (llWait.isLocked()) {
            // Blocks the calling thread, polling every 10 ms; show calls this, so on the main
            // thread the UI is blocked for the remaining wait.
            runBlocking(Dispatchers.Default) {
                while (llWait.isLocked()) {
                    delay(10)
                    continue
                }
            }
        }
    }
    fun waitForCompletion(followingAction: () -> Unit) {
        if (llWait.isLocked()) {
            // Polls off the main thread, then switches to Main for the action; with nothing
            // pending the action runs at once on the caller's thread.
            GlobalScope.launch(Dispatchers.Default) {
                while (llWait.isLocked()) {
                    delay(10)
                    continue
                }
                withContext(Dispatchers.Main) {
                    followingAction()
                }
            }
        } else followingAction()
    }
    //endregion

    fun show (focusView: View) {
        waitForCompletion()
        showInternal(focusView)
    }
    private fun showInternal(focusView: View) {
        if (focusView.requestFocus()) {
            previewEventTrigger.trigger(true)
            val inputManager = _activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val result = inputManager.showSoftInput(focusView, InputMethodManager.SHOW_FORCED)
            // When showSoftInput reports failure, asks the window to show the keyboard through its
            // soft input mode instead.
            if (!result) _activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
    }
    fun toggle(focusView: View? = null) {
        if (focusView == null) {
            // The preview value is the negation of the measured state: isOpen false gives true.
            previewEventTrigger.trigger(!isOpen)
            val inputManager = _activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        } else if (isOpen) {
            Log.d("KeyboardHandler", "toggle() isOpen")
            // Focusing first makes getCurrentSoftInputView return this view, so hide uses its
            // window token.
            focusView.requestFocus()
            hide()
        } else {
            Log.d("KeyboardHandler", "toggle() isClosed")
            show(focusView)
        }
    }

    fun addHideOnEditorAction(textView: TextView){
        textView.setOnEditorActionListener{
            v: TextView?, actionId: Int, event: KeyEvent? ->
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                    hide()
                true
        }
    }

    fun setKeyboardListener(activityRootView: View) {
        activityRootView.viewTreeObserver.addOnGlobalLayoutListener { this.updateIsOpen() }
    }
    private fun getCurrentSoftInputView(activity: Activity): View {
        return activity.currentFocus ?: View(activity)
    }
    private fun updateIsOpen() {
        if (llUpdateIsOpen.isLocked()) return
        _activityRootView?.let {
            val rect = Rect()
            it.getWindowVisibleDisplayFrame(rect)
            // With a 2000 px root and a visible bottom of 1400, keypadHeight is 600, above 15%
            // (300), so the keyboard counts as open.
            val visibleHeight = rect.bottom

            val screenHeight = it.rootView.height
            val keypadHeight = screenHeight - visibleHeight
            _isOpen = keypadHeight > screenHeight * 0.15
            Log.d("KeyboardHandler", "updateIsOpen():")
            Log.d("KeyboardHandler", "    screenHeight = $screenHeight")
            Log.d("KeyboardHandler", "    visibleHeight = $visibleHeight")
            Log.d("KeyboardHandler", "    keypadHeight = $keypadHeight")
            Log.d("KeyboardHandler", "    _isOpen = $_isOpen")

            // Locked while triggering, so layout changes caused by listeners don't re-enter
            llUpdateIsOpen.scope("trigger") {
                // Fires on every layout pass, even when the value has not changed.
                changeEventTrigger.trigger(_isOpen)
            }
        }
    }
    /**
     * True values reach action at once from either event; false from changeEvent arrives 50 ms
     * later on Main, and false previews are ignored.
     */
    fun addToListeners(action: (Boolean) -> Unit) {
        previewEvent.listenPermanent {
            if (it) action(it)}
        changeEvent.listenPermanent {
            if (it) action(it)
            else CoroutineScope(Dispatchers.IO).launch {
                delay(KEYBOARD_HIDE_TIME)
                CoroutineScope(Dispatchers.Main).launch {
                    action(it)
                }
            }
        }
    }

}
