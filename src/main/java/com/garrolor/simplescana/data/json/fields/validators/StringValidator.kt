/*
 * Validates text in an EditText against the required, minimum length, maximum length and an
 * optional existence check. initControl styles the label and adds a length filter. validate then
 * runs the checks in a fixed order and throws a ValidateException at the first one that fails, so
 * only one problem is reported at a time.
 */
package com.garrolor.simplescana.data.json.fields.validators

import android.text.InputFilter
import android.widget.EditText
import android.widget.TextView
import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.data.ValidateException
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.extensions.getLabelName
import com.garrolor.simplescana.data.json.fields.fieldStructs.StringFieldStruct

class StringValidator {


    private var _initialized = false
    private lateinit var _edit: EditText
    private lateinit var _struct: StringFieldStruct
    /**
     * This is an optional callback. Returning false means the entered value is not among the
     * allowed ones.
     */
    private var _mustExistIn: (() -> Boolean)? = null
    private lateinit var _displayName: String

    // Initialisierung
    fun initControl(
        edit: EditText,
        struct: StringFieldStruct,
        label: TextView,
        mustExistIn: (() -> Boolean)? = null
    ) {
        this._edit = edit
        this._struct = struct
        this._displayName = label.getLabelName()
        this._mustExistIn = mustExistIn

        BaseValidator.setRequiredStyle(label, struct.props)


        // InputFilter für Max-Length
        if (struct.props.maxLength > 0) {
            // The new filter is appended to the existing filters, so other filters on the EditText
            // keep working.
            val currentFilters = edit.filters.toMutableList()
            currentFilters.add(InputFilter.LengthFilter(struct.props.maxLength))
            edit.filters = currentFilters.toTypedArray()
        }

        this._initialized = true
    }

    // Validierung
    @Throws(ValidateException::class)
    fun validate() {
        if (!_initialized) {
            throw ValidateException(null, Globals.getString(R.string.validator_throw_not_initialized))
        }

        // A required empty field fails here with the empty message before the length checks run.
        if (_struct.props.required && _edit.text.isEmpty()) {
            throw ValidateException(
                _edit,
                Globals.getString(R.string.validator_throw_x_isEmpty, _displayName)
            )
        }

        // This check also applies to empty optional text. For example, "" with a minLength of 3
        // fails with the minimum-length message.
        if (_struct.props.minLength > 0 && _edit.text.length < _struct.props.minLength) {
            throw ValidateException(
                _edit,
                Globals.getString(R.string.validator_throw_x_exceeds_minLength, _displayName)
            )
        }

        // A maxLength of Int.MAX_VALUE disables this check.
        if (_struct.props.maxLength < Int.MAX_VALUE && _edit.text.length > _struct.props.maxLength) {
            throw ValidateException(
                _edit,
                Globals.getString(R.string.validator_throw_x_exceeds_maxLength, _displayName)
            )
        }

        // Existenz-Prüfung
        if (_mustExistIn?.invoke() == false) {
            // This is reached only when a callback was given and it returned false. A null
            // callback skips the check because null == false is false.
            throw ValidateException(
                _edit,
                Globals.getString(R.string.validator_throw_x_mustExist, _displayName)
            )
        }
    }
}
