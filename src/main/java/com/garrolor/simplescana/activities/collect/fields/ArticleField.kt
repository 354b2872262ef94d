/*
 * Binds a label, a text box and a scan button to an ArticleRecord configuration and exposes them
 * through IField. initialize must run first: it sets the label, lets PropLength attach its length
 * rule to the FieldEditText wrapper and shows the scan button only when the configuration asks for
 * it. validate reuses that PropLength, and clear writes through the wrapper rather than the
 * EditText.
 */
package com.garrolor.simplescana.activities.collect.fields

import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.common.extensions.setVisible
import com.garrolor.simplescana.common.extensions.toLabelText
import com.garrolor.simplescana.data.config.collection.fields.ArticleRecord
import com.garrolor.simplescana.data.input.fields.fieldbase.FieldEditText
import com.garrolor.simplescana.data.input.fields.fieldbase.PropLength
import com.garrolor.simplescana.extensions.autoShow

class ArticleField(
    val windowHandler: WindowHandler,
    val label: TextView,
    val edit: EditText,
    val keyboard: ImageButton,
    val scan: ImageButton,
    val config: ArticleRecord
) : IField {

    val field = FieldEditText(edit, config.nameDisplay)
    /**
     * Unlike the other text fields, the third argument is fixed to false here instead of being
     * read from the configuration.
     */
    val propLength = PropLength(config.minLen, config.maxLen, false)

    override fun initialize() {
        label.text = toLabelText(config.nameDisplay)
        propLength.initialize(field)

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

    override fun isSet(): Boolean {
        return edit.text.toString().isNotEmpty()
    }

    override fun clear() {
        field.value = ""
    }
}
