/*
 * Describes the layout of ConfigItemRecord: its record factory plus string fields stored under
 * "key" and "value", both defaulting to the empty string.
 */
package com.garrolor.simplescana.data.config.configfile

import com.garrolor.simplescana.data.json.fields.fieldStructs.StringFieldStruct
import com.garrolor.simplescana.data.json.records.RecordStruct

class ConfigItemStruct
{
    companion object {
       /**
        * The shared instance that each ConfigItemRecord starts with as its struct.
        */
       val default = ConfigItemStruct()
    }

    val record = RecordStruct<ConfigItemRecord>({ ConfigItemRecord() })
    val key = StringFieldStruct(fieldName="key", defaultValue="", props=StringFieldStruct.Props())

    val value = StringFieldStruct(fieldName="value", defaultValue="", props=StringFieldStruct.Props())

}
