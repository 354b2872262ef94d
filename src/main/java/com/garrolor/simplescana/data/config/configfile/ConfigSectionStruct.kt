/*
 * Describes ConfigSectionRecord: its record factory, the "section" name field, and the items and
 * sections collections. The sections collection refers back to ConfigSectionRecord itself, which
 * lets a section contain sections to any depth. ConfigSectionsStruct repeats the same collection
 * setup for its top-level list.
 */
package com.garrolor.simplescana.data.config.configfile

import com.garrolor.simplescana.data.json.fields.converters.RecordCollectionValueConverter
import com.garrolor.simplescana.data.json.fields.converters.RecordValueConverter
import com.garrolor.simplescana.data.json.fields.equalators.RecordCollectionEqualator
import com.garrolor.simplescana.data.json.fields.equalators.RecordEqualator
import com.garrolor.simplescana.data.json.fields.fieldStructs.RecordCollectionFieldStruct
import com.garrolor.simplescana.data.json.fields.fieldStructs.RecordFieldStruct
import com.garrolor.simplescana.data.json.fields.fieldStructs.StringFieldStruct
import com.garrolor.simplescana.data.json.records.RecordStruct

class ConfigSectionStruct{

    companion object { val default = ConfigSectionStruct()
    }

    val record = RecordStruct<ConfigSectionRecord>({ ConfigSectionRecord() })
    /**
     * No defaultValue is passed here, unlike in ConfigItemStruct, so the name falls back to the
     * default parameter of StringFieldStruct.
     */
    val section = StringFieldStruct("section", props = StringFieldStruct.Props())
    /**
     * "items" and "sections" are the stored keys; each entry is converted and compared as a record
     * built through defaultRecord.
     */
    val items = RecordCollectionFieldStruct<ConfigItemRecord>(
        fieldName = "items",
        converter = RecordCollectionValueConverter<ConfigItemRecord>
        (recordValueConverter = RecordValueConverter<ConfigItemRecord>(), defaultRecord = { ConfigItemRecord() }),
        equalator = RecordCollectionEqualator(RecordEqualator<ConfigItemRecord>()),
        props = RecordFieldStruct.Props(),
    )

    /**
     * This has the same shape as items but holds child sections. The equalator wraps a per-record
     * comparer inside a collection comparer, in the same way the converter nests a record
     * converter inside a collection converter.
     */
    val sections = RecordCollectionFieldStruct<ConfigSectionRecord>(
        fieldName = "sections",
        converter = RecordCollectionValueConverter<ConfigSectionRecord>
        (recordValueConverter = RecordValueConverter<ConfigSectionRecord>(), defaultRecord = { ConfigSectionRecord() }),
        equalator = RecordCollectionEqualator(RecordEqualator<ConfigSectionRecord>()),
        props = RecordFieldStruct.Props(),
    )

}
