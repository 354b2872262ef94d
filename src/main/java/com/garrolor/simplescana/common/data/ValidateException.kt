/*
 * Signals invalid input and can point at the offending view. showMessage focuses that view,
 * selects all text in an EditText, and shows a denial toast unless the message is empty.
 */
package com.garrolor.simplescana.common.data

import android.view.View
import android.widget.EditText

import com.garrolor.simplescana.activities.common.ToastMessages
import com.garrolor.simplescana.activities.common.WindowHandler

class ValidateException (val view:View? = null, override val message: String = ""): IllegalArgumentException(message)
{
    companion object
    {
        // Passing SILENT as the message moves focus without showing any toast.
        const val SILENT = "";
    }

    fun isSilent():Boolean
    {
        return message.isEmpty();
    }

    fun showMessage(windowHandler: WindowHandler)
    {

            if (view != null)
            {
                view.requestFocus()
                when (view)
                {
                    is EditText -> view.selectAll()
                }
            }

            if (!isSilent())
            {
                ToastMessages.deny(windowHandler, message)
            }
    }
}
