/*
 * Checks a selection control once initControl has stored the view, struct, label name and an ID
 * getter. validate reports failures only by throwing ValidateException.
 */
package com.garrolor.simplescana.data.json.fields.validators

import android.view.View
import android.widget.TextView
import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.data.ValidateException
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.extensions.getLabelName
import com.garrolor.simplescana.data.json.fields.fieldStructs.IntFieldStruct

class SelectionValidator {

    private var _initialized = false

    // Basis-Variablen
    private lateinit var _view: View
    private lateinit var _struct: IntFieldStruct
    /**
     * The getter is called at validation time, so it reports the current selection rather than the
     * value at init.
     */
    private lateinit var _getID: () -> Int
    private lateinit var _displayName: String

    // Initialisierung
    fun initControl(
        view: View,
        struct: IntFieldStruct,
        label: TextView,
        getId: () -> Int,
    ) {
        this._view = view
        this._struct = struct
        this._displayName = label.getLabelName()
        this._getID = getId

        BaseValidator.setRequiredStyle(label, struct.props)
        this._initialized = true
    }

    // Validierung
    @Throws(ValidateException::class)
    fun validate() {
        // No view is attached here because the validator has no control yet.
        if (!_initialized) {
            throw ValidateException(null, Globals.getString(R.string.validator_throw_not_initialized))
        }

        // An ID of 0 counts as nothing selected, and it fails only when the field is required.
        if (_struct.props.required && _getID() == 0) {
            throw ValidateException(
                _view,
                Globals.getString(R.string.validator_throw_x_mustBeSelected, _displayName)
            )
        }
    }
}
