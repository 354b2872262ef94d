/*
 * Validates integer input from an EditText against required, min and max rules. initControl must
 * run first: it stores the control, struct and label name and styles the label. tryParse is the
 * single source of results, and validate and parse only turn its ParseResult into an exception or
 * a fallback value.
 */
package com.garrolor.simplescana.data.json.fields.validators

import android.widget.EditText
import android.widget.TextView
import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.data.ValidateException
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.extensions.getLabelName
import com.garrolor.simplescana.data.json.fields.fieldStructs.IntFieldStruct

class IntValidator {
    /**
     * On failure, errorMessage is always set and value is null. On success, value is null only for
     * empty optional input.
     */
    data class ParseResult(val success: Boolean = false, val value: Int? = null, val errorMessage: String? = null)

    private var _initialized = false

    // Basis-Variablen
    private var _edit: EditText? = null
    private lateinit var _struct: IntFieldStruct
    private lateinit var _displayName: String

    // Initialisierung
    fun initControl(
        edit: EditText,
        struct: IntFieldStruct,
        label: TextView,
    ) {
        this._edit = edit
        this._struct = struct
        this._displayName = label.getLabelName()

        BaseValidator.setRequiredStyle(label, struct.props)
        this._initialized = true
    }

    // Validierung
    @Throws(ValidateException::class)
    fun validate() {
        val result = tryParse()
        // The !! is safe because every failing ParseResult built by tryParse carries a message.
        if (!result.success) throw ValidateException(_edit, result.errorMessage!!)
    }

    // Parse-Logik
    fun parse(integer: Int? = null): Int? {
        // Any failure or empty input yields the fallback. For example, parse(5) returns 5 both for
        // empty text and for "abc".
        return tryParse().value ?: integer
    }

    fun tryParse(): ParseResult {
        if (!_initialized)
            return ParseResult(false, null, Globals.getString(R.string.validator_throw_not_initialized))

        // A required field that is empty fails here, before any number parsing is attempted.
        if (_struct.props.required && _edit!!.text.isEmpty()) {
            return ParseResult(false, null, Globals.getString(R.string.validator_throw_x_isEmpty, _displayName))
        }

        if (_edit!!.text.isNotEmpty()) {
            try {
                // toInt throws NumberFormatException both for non-digits and for out-of-range text
                // such as "3000000000", and both cases are caught below.
                val parsedValue = _edit!!.text.toString().toInt()

                // A minValue of Int.MIN_VALUE means there is no lower bound, so the comparison is
                // skipped.
                if (_struct.props.minValue > Int.MIN_VALUE && parsedValue < _struct.props.minValue) {
                    return ParseResult(false, null, Globals.getString(R.string.validator_throw_x_exceeds_minLength, _displayName))
                }
                if (_struct.props.maxValue < Int.MAX_VALUE && parsedValue > _struct.props.maxValue) {
                    return ParseResult(false, null, Globals.getString(R.string.validator_throw_x_exceeds_maxLength, _displayName))
                }
                return ParseResult(true, parsedValue, null)
            } catch (_: NumberFormatException) {
                return ParseResult(false, null, Globals.getString(R.string.validator_throw_x_nan, _displayName))
            }
        }
        // Empty optional input is valid with a null value.
        return ParseResult(true, null, null)
    }

}
