/*
 * Bundles the arguments of a layout-change callback: new bounds, previous bounds and the view.
 */
package com.garrolor.simplescana.common.controls

import android.view.View

data class LayoutChangedData(
    val v: View,
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,
    val leftWas: Int,
    val topWas: Int,
    val rightWas: Int,
    val bottomWas: Int)
{

    /**
     * For example, left 10 and right 110 give a width of 100.
     */
    val width get() = right - left
    val height get() = bottom - top

    /**
     * The change flags compare the view's current bounds with the previous values, not with the
     * new left, top, right and bottom fields.
     */
    val leftHasChanged get() = v.left != leftWas
    val topHasChanged get() = v.top != topWas

    val widthWas get() = rightWas - leftWas
    val widthHasChanged get() = v.width != widthWas

    val heightWas get() = bottomWas - topWas
    val heightHasChanged get() = v.height != heightWas

    val positionHasChanged get() = leftHasChanged or topHasChanged
    val sizeHasChanged get() = widthHasChanged or heightHasChanged

    /**
     * True if either the position or the size differs from before.
     */
    val rectHasChanged get() =  positionHasChanged or sizeHasChanged
}
