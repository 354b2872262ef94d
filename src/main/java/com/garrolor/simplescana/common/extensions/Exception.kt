/*
 * Turns an exception into text: its message, or toString() when the message is null, and its
 * printed stack trace, joined by a blank line.
 */
package com.garrolor.simplescana.common.extensions

import java.io.PrintWriter
import java.io.StringWriter

fun Exception.getMessage(): String {
    return message ?: toString()
}

/**
 * Both functions would compile to the same static getMessage(Exception), so this one needs a
 * different JVM name.
 */
@JvmName("getMessageOf")
fun getMessage(e: Exception): String = e.getMessage()

fun Exception.getStack(): String = StringWriter().use { sw ->
    PrintWriter(sw).use { pw ->
        printStackTrace(pw)
        sw.toString()
    }
}

fun Exception.getFullmessage(): String = "${getMessage()}\n\n${getStack()}"
