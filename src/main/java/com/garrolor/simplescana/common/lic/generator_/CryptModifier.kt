/*
 * Holds the round offsets and bit permutation for Crypt6Bytes, and requires hash48 to contain
 * every index from 0 to size-1.
 */
package com.garrolor.simplescana.common.lic.generator_

class CryptModifier(val hash48: ByteArray, val mod: IntArray ) {
    init {
        for ( i in hash48.indices ) {
            require(hash48.contains(i.toByte())) { "hash48 element $i missed" }
        }
    }
}
