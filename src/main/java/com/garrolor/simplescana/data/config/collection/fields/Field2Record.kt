/*
 * Holds the configuration of the second entry field in the same form as the first: typed field
 * objects built from fields_ and descriptors from the struct obtained through
 * Field2Struct.default. Its properties only forward to each field object's value. copy() goes
 * through that struct's RecordStruct, and nameDisplay falls back to the resource string for the
 * second field's default name when no name is set.
 */
package com.garrolor.simplescana.data.config.collection.fields

import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.data.json.fields.fields.BooleanField
import com.garrolor.simplescana.data.json.fields.fields.IntField
import com.garrolor.simplescana.data.json.fields.fields.StringField
import com.garrolor.simplescana.data.json.fields.fields.UUIDField
import com.garrolor.simplescana.data.json.records.RecordBase
import java.util.UUID

class Field2Record : RecordBase() {
    override fun copy(): Field2Record {
        return struct.record.copy(this)
    }

    /**
     * Kept above the field objects because Kotlin runs property initializers in declaration order
     * and every field reads its descriptor from struct. A later reassignment changes what copy()
     * uses, but not what the fields already hold.
     */
    var struct = Field2Struct.default

    /** Unique id */
    val field_id = UUIDField(fields_, struct.id)
    var id: UUID
        get() = field_id.value
        set(value) { field_id.value = value }

    /** Whether or not this field is enabled */
    val field_enabled = BooleanField(fields_, struct.enabled)
    var enabled: Boolean
        get() = field_enabled.value
        set(value) { field_enabled.value = value }

    /** Name */
    val field_name = StringField(fields_, struct.name)
    var name: String
        get() = field_name.value
        set(value) { field_name.value = value }

    /** Whether or not a scan button is displayed */
    val field_showScanButton = BooleanField(fields_, struct.showScanButton)
    var showScanButton: Boolean
        get() = field_showScanButton.value
        set(value) { field_showScanButton.value = value }

    /** Whether or not empty values are permitted */
    val field_allowEmpty = BooleanField(fields_, struct.allowEmpty)
    var allowEmpty: Boolean
        get() = field_allowEmpty.value
        set(value) { field_allowEmpty.value = value }

    /** Whether or not the value is preserved after saving */
    val field_preserveAfterSave = BooleanField(fields_, struct.preserveAfterSave)
    var preserveAfterSave: Boolean
        get() = field_preserveAfterSave.value
        set(value) { field_preserveAfterSave.value = value }

    /** Minimum length */
    val field_minLen = IntField(fields_, struct.minLen)
    var minLen: Int
        get() = field_minLen.value
        set(value) { field_minLen.value = value }

    /** Maximum length */
    val field_maxLen = IntField(fields_, struct.maxLen)
    var maxLen: Int
        get() = field_maxLen.value
        set(value) { field_maxLen.value = value }

    val nameDefault: String
        get() {
            return Globals.getString(R.string.config_defaultnames_field2)
        }

    val nameDisplay: String
        get() {
            // Only an empty string triggers the fallback: "" returns nameDefault, while " " is not
            // empty and is returned unchanged.
            return if (name.isNotEmpty())
                name
            else
                nameDefault
        }
}
