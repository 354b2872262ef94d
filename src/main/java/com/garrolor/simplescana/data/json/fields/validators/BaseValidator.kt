/*
 * Gives the validators one shared way to mark a label as required or optional.
 */
package com.garrolor.simplescana.data.json.fields.validators

import android.widget.TextView
import com.garrolor.simplescana.R
import com.garrolor.simplescana.data.json.fields.PropsInterface

class BaseValidator {
    companion object {

        /**
         * Picks the label background from props.required alone, so the same props always produce
         * the same style.
         */
        fun setRequiredStyle(label: TextView, props: PropsInterface){
            if(props.required){
                label.setBackgroundResource(R.drawable.layered_input_must)
            }
            else{
                label.setBackgroundResource(R.drawable.layered_input_optional)
            }
        }
    }
}
