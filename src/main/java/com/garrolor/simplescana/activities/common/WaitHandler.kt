/*
 * Tracks outstanding busy items in a LockList and keeps one ProgressBarWait on screen while the
 * list reports itself locked. Every add or remove goes through updateWait. updateWait shows or
 * hides the indicator, then fires a State on event with the action and whether the list is now
 * unlocked. autoclose uses that event to delay work until the list is released.
 */
package com.garrolor.simplescana.activities.common

import android.app.Activity
import com.garrolor.simplescana.common.data.EventHandler
import com.garrolor.simplescana.common.data.LockItem
import com.garrolor.simplescana.common.data.LockList
import com.garrolor.simplescana.common.data.ProgressBarWait

class WaitHandler(val activity: Activity) {

    enum class Action { itemAdded, itemRemoved }
    /**
     * isDone is the inverse of locklist.isLocked(), read right after the add or remove.
     */
    data class State(val action: Action, val isDone: Boolean) {
        val isBusy get() = !isDone
    }

    val locklist = LockList("locklist")

    private val mTrigger = EventHandler.Trigger<State, Unit>()
    val event = mTrigger.observable

    private var mWait: ProgressBarWait? = null

    fun add(description:String) = add(LockItem(description))
    fun add(lockItem: LockItem) {
        locklist.add(lockItem)
        updateWait(Action.itemAdded)
    }

    fun remove(lockItem: LockItem) {
        locklist.remove(lockItem)
        updateWait(Action.itemRemoved)
    }
    fun remove(description: String) {
        locklist.remove { it.description==description }
        updateWait(Action.itemRemoved)
    }

    // Shows the progress indicator while the lock list is locked and hides it once it is released
    private fun updateWait(action: Action) {
        val isDone: Boolean = !locklist.isLocked().also { locked ->
            if (locked) mWait = mWait ?: ProgressBarWait(activity).also { it.show() }
            else mWait?.let { it.hide(); mWait = null }
        }
        mTrigger.trigger(State(action, isDone))
    }

    /**
     * If nothing holds the lock, actionWhenDone runs at once. Otherwise it runs on the first State
     * whose isDone is true, and the listener returns that flag in RemovableReturn.
     */
    fun autoclose(actionWhenDone: () -> Unit) {
        if (locklist.isLocked())
            event.listenRemovable {
                if (it.isDone) actionWhenDone()
                EventHandler.Observable.RemovableReturn(it.isDone,Unit)
            }
        else
            actionWhenDone()
    }
}
