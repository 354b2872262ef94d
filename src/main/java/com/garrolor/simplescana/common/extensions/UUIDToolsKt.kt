/*
 * Tests a UUID for equality with UUIDTools.empty.
 */
@file:JvmName("UUIDToolsKt")

package com.garrolor.simplescana.common.extensions

import java.util.UUID

fun UUID.isEmpty(): Boolean {
    return this == UUIDTools.empty
}
