/*
 * Root record of the configuration file. It holds a single list of top-level sections, read and
 * written through one RecordCollectionField described by ConfigSectionsStruct.default and copied
 * through that struct's record descriptor.
 */
package com.garrolor.simplescana.data.config.configfile

import com.garrolor.simplescana.data.json.fields.fields.RecordCollectionField
import com.garrolor.simplescana.data.json.records.RecordBase

class ConfigSectionsRecord: RecordBase()
{
    var struct: ConfigSectionsStruct = ConfigSectionsStruct.default

    val field_sections = RecordCollectionField<ConfigSectionRecord>(this.fields_, struct.sections)

    override fun copy(): ConfigSectionsRecord
    {
        return struct.record.copy(this)
    }

    var sections: MutableList<ConfigSectionRecord>
        get() = field_sections.value
        set(value) { field_sections.value = value }

}
