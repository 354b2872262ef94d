package com.garrolor.simplescana.common.data

import android.content.Context
import android.util.TypedValue

/**
 * Converts dp and sp to pixels with the display metrics of context.
 */
class Px(val context: Context) {
    companion object {
        fun fromDp(context: Context, dp: Float): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

        fun fromSp(context: Context, sp: Float): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)
    }

    fun fromDp(dp: Float): Float = Px.fromDp(context, dp)
}
