/*
 * Describes ConfigSectionsRecord: its record factory and one "sections" collection of
 * ConfigSectionRecord entries. The collection is built the same way as the sections field in
 * ConfigSectionStruct, so top-level and nested sections are stored alike.
 */
package com.garrolor.simplescana.data.config.configfile

import com.garrolor.simplescana.data.json.fields.converters.RecordCollectionValueConverter
import com.garrolor.simplescana.data.json.fields.converters.RecordValueConverter
import com.garrolor.simplescana.data.json.fields.equalators.RecordCollectionEqualator
import com.garrolor.simplescana.data.json.fields.equalators.RecordEqualator
import com.garrolor.simplescana.data.json.fields.fieldStructs.RecordCollectionFieldStruct
import com.garrolor.simplescana.data.json.fields.fieldStructs.RecordFieldStruct
import com.garrolor.simplescana.data.json.records.RecordStruct

class ConfigSectionsStruct
{
    companion object {
        val default = ConfigSectionsStruct()
    }

    val record = RecordStruct<ConfigSectionsRecord>({ ConfigSectionsRecord() })
    // Each entry is converted starting from a fresh ConfigSectionRecord made by defaultRecord, and
    // entries are compared with RecordEqualator wrapped in RecordCollectionEqualator.
    val sections = RecordCollectionFieldStruct<ConfigSectionRecord>(
        fieldName = "sections",
        converter = RecordCollectionValueConverter<ConfigSectionRecord>
        (recordValueConverter = RecordValueConverter<ConfigSectionRecord>(), defaultRecord = { ConfigSectionRecord() }),
        equalator = RecordCollectionEqualator(RecordEqualator<ConfigSectionRecord>()),
        props = RecordFieldStruct.Props(),
    )
}
