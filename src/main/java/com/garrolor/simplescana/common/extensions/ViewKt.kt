/*
 * View extensions that run an action once after the next global layout or before the next draw.
 * Each registers a listener that removes itself before calling the action, so the action does not
 * repeat. The file also holds a recursive enable/disable and a visibility flag.
 */
@file:JvmName("ViewKt")

package com.garrolor.simplescana.common.extensions

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

fun View.waitForLayout(yourAction: () -> Unit) {
    val vto = viewTreeObserver
    vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // A dead observer cannot have listeners removed, so the removal then goes through the
            // view's current observer. The action runs in both cases.
            if (vto.isAlive) vto.removeOnGlobalLayoutListener(this)
            else viewTreeObserver.removeOnGlobalLayoutListener(this)
            yourAction()
        }
    })
}

/**
 * The listener is removed through the view's observer at draw time, and returning true lets that
 * draw go ahead.
 */
fun View.waitForDraw(yourAction: () -> Unit) {
    viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                viewTreeObserver.removeOnPreDrawListener(this)
                yourAction()
                return true
            }
        })
}

/**
 * Sets the given view and, through recursion, every descendant, so a whole subtree is switched at
 * once.
 */
fun View.enableDisableView(view: View, enabled: Boolean) {
    view.isEnabled = enabled
    if (view is ViewGroup) {
        for (idx in 0 until view.childCount) {
            enableDisableView(view.getChildAt(idx), enabled)
        }
    }
}

/**
 * Only VISIBLE reads as true; INVISIBLE and GONE both read as false.
 */
var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        visibility = iif(value, View.VISIBLE, View.GONE)
    }
