/*
 * A three-number challenge that travels as text joined by # and whose expected answer is the
 * derived value x.
 */
package com.garrolor.appserver.dis

data class DisKey(val a:Int, val b:Int, val c:Int) {
    companion object {
        fun createRandom() = DisKey((3..500).random(),(3..500).random(),(3..500).random())

        fun fromText(text:String) = try {
            text.split("#").let {
                DisKey(it[0].toInt(),it[1].toInt(),it[2].toInt())
            }
        } catch (e:Exception) {
            throw IllegalArgumentException("DisKey parsing failed.")
        }
    }

    fun asText() = "$a#$b#$c"
    /**
     * Equals (a+b)² + 3c + 29; for 3#4#5 that is 49 + 15 + 29 = 93.
     */
    val x get() = a * a + 2 * a * b + b * b + (c * 3 + 29)

    fun isValid(targetX:String) = x.toString() == targetX
    fun isValid(targetX:Int) = x == targetX
}
