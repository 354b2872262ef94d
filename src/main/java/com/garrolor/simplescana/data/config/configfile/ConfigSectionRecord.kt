/*
 * A named configuration section that holds a list of key/value items and a list of child sections
 * of its own type, so sections nest into a tree. Each property reads and writes through a field
 * registered in fields_, with its layout taken from ConfigSectionStruct.default.
 */
package com.garrolor.simplescana.data.config.configfile

import com.garrolor.simplescana.data.json.fields.fields.RecordCollectionField
import com.garrolor.simplescana.data.json.fields.fields.StringField
import com.garrolor.simplescana.data.json.records.RecordBase

class ConfigSectionRecord: RecordBase()
{
    var struct: ConfigSectionStruct = ConfigSectionStruct.default

    val field_section = StringField(this.fields_, struct.section)
    val field_items = RecordCollectionField<ConfigItemRecord>(this.fields_, struct.items)
    /**
     * TransferSection searches these child ConfigSectionRecords by their section name.
     */
    val field_sections = RecordCollectionField<ConfigSectionRecord>(this.fields_, struct.sections)

    override fun copy(): ConfigSectionRecord
    {
        return struct.record.copy(this)
    }

    var section: String
        get() = field_section.value
        set(value) { field_section.value = value }

    var items: MutableList<ConfigItemRecord>
        get() = field_items.value
        set(value) { field_items.value = value }

    var sections : MutableList<ConfigSectionRecord>
        get() = field_sections.value
        set(value) { field_sections.value = value }

}
