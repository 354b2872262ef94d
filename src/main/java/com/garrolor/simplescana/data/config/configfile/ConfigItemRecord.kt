/*
 * Stores one key/value string pair. The key and value properties read and write through
 * StringFields registered in the inherited fields_, with their layout taken from
 * ConfigItemStruct.default.
 */
package com.garrolor.simplescana.data.config.configfile

import com.garrolor.simplescana.data.json.fields.fields.StringField
import com.garrolor.simplescana.data.json.records.RecordBase

class ConfigItemRecord: RecordBase()
{
    var struct: ConfigItemStruct = ConfigItemStruct.default

    /**
     * Initializers run in declaration order, so struct must stay above these fields, which read
     * its key and value descriptors.
     */
    val field_key = StringField(this.fields_, struct.key)
    val field_value = StringField(this.fields_, struct.value)

    override fun copy(): ConfigItemRecord
    {
        return struct.record.copy(this)
    }

    var key: String
        get() = field_key.value
        set(value) { field_key.value = value }

    var value: String
        get() = field_value.value
        set(value) { field_value.value = value }

}
