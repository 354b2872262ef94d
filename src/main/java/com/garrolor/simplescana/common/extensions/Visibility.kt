package com.garrolor.simplescana.common.extensions

import android.view.View

/**
 * Same as isVisible: false means GONE.
 */
fun View.setVisible(visible: Boolean) {
    isVisible = visible
}

// Named apart on the JVM, where both forms of setVisible would have the same signature.
@JvmName("setVisibleOf")
fun setVisible(view: View, visible: Boolean) {
    view.isVisible = visible
}
