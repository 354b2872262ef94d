/*
 * Treats a field as null when it is JSON null, absent, or holds the text "null"; the tester also
 * logs the name that matched.
 */
package com.garrolor.simplescana.common.extensions

import android.util.Log
import org.json.JSONObject

/**
 * Checks the json argument, not the receiver.
 */
fun JSONObject.isNullValue(json: JSONObject, name: String): Boolean {
    if (json.isNull(name)) return true
    if (!json.has(name)) return true
    // optString turns the value into text, so a string field holding "null" counts too.
    if (json.optString(name) == "null") return true

    return false
}

fun JSONObject.isNullValueTester(json: JSONObject, name: String): Boolean {
    if (json.isNull(name)) {
        Log.d("JSONObject.isNullValueTester", "Null Value detected: $name")
        return true
    }
    if (!json.has(name)) {
        Log.d("JSONObject.isNullValueTester", "Null Value detected: $name")
        return true
    }
    if (json.optString(name) == "null") {
        Log.d("JSONObject.isNullValueTester", "Null Value detected: $name")
        return true
    }

    return false
}
