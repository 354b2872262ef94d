package com.garrolor.simplescana.data.json.records

import com.garrolor.simplescana.data.json.fields.FieldInterface
import org.json.JSONException
import org.json.JSONObject

/**
 * Base of all JSON records. Each field adds itself to fields_ when it is built, so fields keeps
 * the declaration order.
 */
abstract class RecordBase {
    protected val fields_: MutableList<FieldInterface> = mutableListOf()
    val fields: List<FieldInterface>
        get() = fields_

    abstract fun copy(): RecordBase

    @Throws(JSONException::class)
    fun toJsonObject(): JSONObject {
        val json = JSONObject()
        fields.forEach { it.addToJson(json) }
        return json
    }

    companion object {
        /**
         * Fills the passed record in place and returns that same instance.
         */
        @Throws(JSONException::class)
        fun <Record : RecordBase> fromJsonContent(json: JSONObject, record: Record): Record {
            record.fields.forEach { it.fromJson(json) }
            return record
        }

        // Content that is not valid JSON throws JSONException.
        @Throws(JSONException::class)
        fun fromJsonContent(content: String, record: RecordBase): RecordBase {
            return fromJsonContent(JSONObject(content), record)
        }
    }
}
