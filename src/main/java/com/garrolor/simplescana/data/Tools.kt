/*
 * Converts dimensions to pixels using the display metrics of the current language context, and
 * maps between zero-based indexes and one-based numbers.
 */
package com.garrolor.simplescana.data

import android.util.TypedValue

class Tools
{
    companion object
    {
        fun dpToPixels(value : Float) : Int = toPixels(TypedValue.COMPLEX_UNIT_DIP, value)

        fun toPixels(unit : Int, value : Float) : Int
        {
            val r = App.languages.current.context.resources
            // toInt truncates, e.g. 10 dp at density 2.5 gives 25, while 1.5 dp at density 2.5
            // gives 3.75 and so 3.
            return TypedValue.applyDimension(unit, value, r.displayMetrics).toInt()
        }

        fun indexToNumber(index : Int) : Int
        {
            return index + 1
        }

        fun numberToIndex(number : Int) : Int
        {
            return number - 1
        }
    }
}
