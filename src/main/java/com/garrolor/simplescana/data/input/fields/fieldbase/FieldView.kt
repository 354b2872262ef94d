/*
 * Pairs a view with the display name that the validation messages use.
 */
package com.garrolor.simplescana.data.input.fields.fieldbase

import android.view.View

open class FieldView(val view: View, val displayName: String) {
}
