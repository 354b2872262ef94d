/*
 * Shows a text value in a label and toggles a button beside it when the text is wider or taller
 * than the label. The text is measured with the label's own paint. setFieldValue sets the text,
 * routes clicks on both views to one trigger and rechecks on each layout change; updateOversize
 * compares the measured bounds with the view size.
 */
package com.garrolor.simplescana.adapters.viewadapters

import android.graphics.Rect
import android.os.Build
import android.text.TextPaint
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.garrolor.simplescana.common.data.EventHandler
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.controls.LayoutChangedData

class OversizeField {
    companion object {
        fun setFieldValue(
            label_fieldX_value: TextView,
            image_fieldX_oversize: ImageButton,
            valueoversizeClickEventTrigger: EventHandler.Trigger<TextView, Unit>,
            fieldValue: String
        ) {
            label_fieldX_value.text = fieldValue
            // The button stays hidden until updateOversize has compared the sizes.
            image_fieldX_oversize.visibility = View.GONE
            // Both the label and the button pass the label to the trigger, so a handler gets the
            // text view either way.
            label_fieldX_value.setOnClickListener {
                valueoversizeClickEventTrigger.trigger(label_fieldX_value)
            }
            image_fieldX_oversize.setOnClickListener {
                valueoversizeClickEventTrigger.trigger(label_fieldX_value)
            }
            // Before the first layout the width and height may still be 0, so this first check can
            // be wrong; the layout listener repeats it with the new bounds. A recycled label keeps
            // its listener in the tag, so the one from the earlier bind is removed first.
            updateOversize(label_fieldX_value, image_fieldX_oversize)
            (label_fieldX_value.tag as? View.OnLayoutChangeListener)?.let { label_fieldX_value.removeOnLayoutChangeListener(it) }
            // The new listener is kept in the tag so the next bind of the same label can find and
            // remove it.
            label_fieldX_value.tag = View.OnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                val data = LayoutChangedData(
                    view,
                    left,
                    top,
                    right,
                    bottom,
                    oldLeft,
                    oldTop,
                    oldRight,
                    oldBottom
                )
                updateOversize(label_fieldX_value, image_fieldX_oversize, Size(data.width, data.height))
            }.also { label_fieldX_value.addOnLayoutChangeListener(it) }
        }

        /**
         * Example: text bounds of 320 by 40 in a 300 by 48 label give 320 > 300, so the button is
         * shown; one dimension exceeding is enough.
         */
        private fun updateOversize(
            labelValue: TextView,
            imageOversize: ImageButton,
            sizeOfView: Size? = null
        ) {
            // Without an explicit size the label's current width and height are used, which are 0
            // before the first layout.
            val viewSize = sizeOfView ?: Size(labelValue.width, labelValue.height)
            val sizeOfText = calcTextViewTextSize(labelValue)
            val isOversize = (sizeOfText.width > viewSize.width) or
                    (sizeOfText.height > viewSize.height)
            imageOversize.visibility = Globals.boolToVisibility(isOversize)
            Log.d("LOG_TAG", """"${labelValue.text}", (${sizeOfText.width} > ${viewSize.width}) or (${sizeOfText.height} > ${viewSize.height})""")
        }

        /**
         * getTextBounds measures the text as one line, so wrapped text counts its whole width.
         * Empty text yields 0 by 0 and is never oversize.
         */
        private fun calcTextViewTextSize(view: TextView): Size {
            val paint: TextPaint = view.paint
            val bounds = Rect()
            // getTextBounds(CharSequence, ...) is only available from API 29
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                paint.getTextBounds(view.text, 0, view.text.length, bounds)
            } else {
                // Older APIs take a char array, so the text's characters are copied into one.
                paint.getTextBounds(view.text.toList().toCharArray(), 0, view.text.length, bounds)
            }
            return Size(bounds.width(), bounds.height())
        }
    }
}
