/*
 * Wraps a configurable free-text field described by Field1Record behind IField. The FieldEditText
 * wrapper carries the display name, and PropLength is built from the record's min and max lengths
 * and its allowEmpty flag. initialize attaches that rule and sets the label and scan button, and
 * validate later checks the same rule.
 */
package com.garrolor.simplescana.activities.collect.fields

import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.common.extensions.setVisible
import com.garrolor.simplescana.common.extensions.toLabelText
import com.garrolor.simplescana.data.config.collection.fields.Field1Record
import com.garrolor.simplescana.data.input.fields.fieldbase.FieldEditText
import com.garrolor.simplescana.data.input.fields.fieldbase.PropLength
import com.garrolor.simplescana.extensions.autoShow

class Field1Field(
    val windowHandler: WindowHandler,
    val label: TextView,
    val edit: EditText,
    val keyboard: ImageButton,
    val scan: ImageButton,
    val config: Field1Record
) : IField {

    val field = FieldEditText(edit, config.nameDisplay)
    val propLength = PropLength(config.minLen, config.maxLen, config.allowEmpty)

    override fun initialize() {
        label.text = toLabelText(config.nameDisplay)
        propLength.initialize(field)

        // Scan button visibility
        setVisible(scan, config.showScanButton)
    }

    override fun validate() {
        propLength.validate(field)
    }
    override fun select() {
        edit.selectAll()
        edit.requestFocus()
        windowHandler.keyboard.autoShow(edit)
    }

    /**
     * Reads the raw EditText text without consulting PropLength, so any character, a lone space
     * included, counts as set.
     */
    override fun isSet(): Boolean {
        return edit.text.toString().isNotEmpty()
    }

    override fun clear() {
        field.value = ""
    }
}
