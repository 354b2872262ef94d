/*
 * Gives a label the spinner's text size and, once the spinner has been measured, its height.
 * fromStyle reads that text size from a style resource's textSize attribute and stores it in
 * pixels.
 */
package com.garrolor.simplescana.adapters.spinneradapters

import android.util.TypedValue
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import com.garrolor.simplescana.data.App

class SpinnerStyle(
    val spinner: Spinner,
    val textSize: Float,
    val textSizeUnit: Int
): SpinnerStyleInterface {
    override fun setLabel(label: TextView) {
        label.setTextSize(textSizeUnit, textSize)



        // Height is 0 before the spinner's first layout, so until then the label keeps its own
        // height.
        if (spinner.height > 0) {
            label.layoutParams = label.layoutParams.apply {
                height = spinner.height
            }
        }
    }


    companion object{
        fun fromStyle(spinner: Spinner, styleResourceId: Int): SpinnerStyle {

            //get textSize from the style
            val attrs = listOf(android.R.attr.textSize)
            // Asks only for textSize, which is therefore index 0 in the typed array.
            val typedArray = App.languages.current.context.obtainStyledAttributes(
                styleResourceId,
                attrs.toIntArray(),
            )
            // Converts the dimension to whole pixels and falls back to 10 px when the style lacks
            // textSize.
            val textSize = typedArray.getDimensionPixelSize(0, 10)
            // The typed array must not be used after recycle, so the value is read first.
            typedArray.recycle()
            // The pixel unit makes setLabel apply the size with no further scaling.
            return SpinnerStyle(spinner, textSize.toFloat(), TypedValue.COMPLEX_UNIT_PX)
        }
    }

}
