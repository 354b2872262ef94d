/*
 * When denyDuplicates is set, validate rejects the field's input as already collected if the
 * funHasDuplicates callback, assigned from outside, returns true.
 */
package com.garrolor.simplescana.data.input.fields.fieldbase

import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.data.ValidateException
import com.garrolor.simplescana.common.extensions.Globals

class PropDuplicate(val denyDuplicates: Boolean = false) {

    var funHasDuplicates: (() -> Boolean)? = null

    fun validate(input: FieldEditText) {
        if (this.denyDuplicates) {
            // An unset callback counts as no duplicate, so the check passes until funHasDuplicates
            // is assigned.
            if (funHasDuplicates?.invoke() ?: false) {
                throw ValidateException(
                    input.view,
                    Globals.getString(
                        R.string.validator_throw_x_alreadyCollected,
                        input.displayName
                    )
                )
            }
        }
    }
}
