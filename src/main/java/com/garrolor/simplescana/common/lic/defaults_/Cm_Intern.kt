/*
 * Builds a new CryptModifier from an empty byte array and the fixed ints 3, 7, 11, 13, 17.
 */
package com.garrolor.simplescana.common.lic.defaults_

import com.garrolor.simplescana.common.lic.generator_.CryptModifier

class Cm_Intern {
    companion object{
        fun factory(): CryptModifier {
            return CryptModifier(
                byteArrayOf(),
                intArrayOf(3, 7, 11, 13, 17)
            )
        }
    }
}
