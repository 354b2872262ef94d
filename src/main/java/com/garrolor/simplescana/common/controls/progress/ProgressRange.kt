/*
 * Tracks a position within a length of steps and turns it into a fraction from 0 to 1 and an
 * integer percent. The highest position is length minus 1, so a position equal to max counts as
 * complete. Each set overload stores a position and a length, and set0 and set1 give the fixed
 * not-started and finished states.
 */
package com.garrolor.simplescana.common.controls.progress

import java.math.BigDecimal
import java.math.RoundingMode

class ProgressRange {
    var position: BigDecimal = BigDecimal(0)

    var length: BigDecimal = BigDecimal(0)

    /**
     * This is the last position index, and percentage divides by it, so length 101 gives max 100.
     */
    val max: BigDecimal
        get() {
            return length.subtract(BigDecimal.ONE)
        }

    fun set(position: BigDecimal, length: BigDecimal) {
        this.position = position
        this.length = length
    }

    fun set0() {
        set(BigDecimal.ZERO, BigDecimal.ONE)
    }

    fun set1() {
        set(BigDecimal.ONE, BigDecimal.ONE)
    }

    fun set(position: Int, length: Int) {
        set(BigDecimal.valueOf(position.toLong()), BigDecimal.valueOf(length.toLong()))
    }

    fun set(position: Long, length: Long) {
        set(BigDecimal.valueOf(position), BigDecimal.valueOf(length))
    }

    /**
     * Expects a fraction: 0.25 becomes position 25 of length 101 (max 100), so percentage returns
     * 0.25 again.
     */
    fun set(percentage: BigDecimal) {
        val mult = percentage.multiply(BigDecimal("100"))
        val length = BigDecimal("101")
        set(mult, length)
    }

    fun set(range: ProgressRange) {
        set(range.position, range.length)
    }

    val percentage: BigDecimal
        get() {
            // With length 1 or less there is nothing to divide by, so any positive position counts
            // as done and anything else as not started; set0 and set1 rely on this to give 0 and
            // 1.
            if (max <= BigDecimal.ZERO) {
                return if (position > BigDecimal.ZERO) {
                    BigDecimal.ONE
                } else {
                    BigDecimal.ZERO
                }
            }
            // Rounded to three decimals and then clamped, so a position past max reads as 1 and a
            // negative one as 0.
            var result = position.divide(max, 3, RoundingMode.HALF_UP)
            if (result < BigDecimal.ZERO) {
                result = BigDecimal.ZERO
            } else if (result > BigDecimal.ONE) {
                result = BigDecimal.ONE
            }
            return result
        }

    val percent100: Int
        get() {
            return asPercent100(percentage)
        }

    companion object {
        fun asPercent100(percentage: BigDecimal): Int {
            // toInt truncates: 2/3 gives 0.667, which becomes 66.
            val r = BigDecimal(100).multiply(percentage)
            return r.toInt()
        }
    }
}
