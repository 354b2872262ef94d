/*
 * Same pattern as the other text fields, driven by Field2Record: a labelled box whose length
 * limits and empty allowance come from the record. initialize has to be called before validate,
 * since it is the point where PropLength is attached to the FieldEditText wrapper.
 */
package com.garrolor.simplescana.activities.collect.fields

import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.common.extensions.setVisible
import com.garrolor.simplescana.common.extensions.toLabelText
import com.garrolor.simplescana.data.config.collection.fields.Field2Record
import com.garrolor.simplescana.data.input.fields.fieldbase.FieldEditText
import com.garrolor.simplescana.data.input.fields.fieldbase.PropLength
import com.garrolor.simplescana.extensions.autoShow

class Field2Field(
    val windowHandler: WindowHandler,
    val label: TextView,
    val edit: EditText,
    val keyboard: ImageButton,
    val scan: ImageButton,
    val config: Field2Record
) : IField {

    val field = FieldEditText(edit, config.nameDisplay)
    val propLength = PropLength(config.minLen, config.maxLen, config.allowEmpty)

    override fun initialize() {
        label.text = toLabelText(config.nameDisplay)
        propLength.initialize(field)

        setVisible(scan, config.showScanButton)
    }

    override fun validate() {
        propLength.validate(field)
    }
    /**
     * Selecting all before focusing means typing replaces the current value, and autoShow is then
     * asked to bring up the keyboard for this box.
     */
    override fun select() {
        edit.selectAll()
        edit.requestFocus()
        windowHandler.keyboard.autoShow(edit)
    }

    override fun isSet(): Boolean {
        return edit.text.toString().isNotEmpty()
    }

    override fun clear() {
        field.value = ""
    }
}
