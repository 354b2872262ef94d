/*
 * Per-field flags for JSON output, plus a display name and required marker.
 */
package com.garrolor.simplescana.data.json.fields

interface PropsInterface {
    var useNullValue: Boolean
    var skipOutput: Boolean
    var displayName: String
    var required: Boolean
}
