/*
 * Builds a new CryptModifier from an empty byte array and the fixed ints 2, 3, 5, 8, 13.
 */
package com.garrolor.simplescana.common.lic.defaults_

import com.garrolor.simplescana.common.lic.generator_.CryptModifier

class Cm_Extern {
    companion object{
        fun factory(): CryptModifier {
            return CryptModifier(
                byteArrayOf(), intArrayOf(2, 3, 5, 8, 13)
            )
        }
    }

}
