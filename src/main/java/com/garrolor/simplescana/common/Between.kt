/*
 * Describes an inclusive range between a minimum and a maximum for any comparable type. The
 * companion object holds static checks and clamping that take explicit bounds, and each instance
 * method passes its stored min and max to them. Ranges can be built directly or from a collection
 * size.
 */
package com.garrolor.simplescana.common

class Between<T : Comparable<T>>
{
    companion object
    {
        fun fromSize(size: Int): Between<Int>
        {
            // Maps a size to the index range 0..size-1: size 5 gives 0..4, while size 0 gives
            // 0..-1, a range that contains no value.
            return Between(0, size - 1)
        }
        fun fromSize(size: Long): Between<Long>
        {
            return Between(0, size - 1)
        }
        /**
        * check if [value] is in range of [min] and [max]
        */
        fun <T : Comparable<T>> isIn(value:T, min: T, max: T): Boolean {
            return (min <= value) and (value <= max)
        }

        /**
         * check if [value] is not in range of [min] and [max]
         */
        fun <T : Comparable<T>> isOut(value:T, min: T, max: T): Boolean {
            return !isIn(value,min,max)
        }

        // Clamps value into [min, max]; with 0..4, the value 7 returns 4, -2 returns 0, and 3 is
        // returned unchanged.
        fun <T : Comparable<T>> apply(value: T, min: T, max: T): T {
            if (value < min)
                return min
            else if (value > max)
                return max
            else
                return value
        }
    }

    val max:T
    val min:T
    constructor(min: T, max:T)
    {
        this.min = min
        this.max = max
    }

    fun isIn(value: T): Boolean {
        return isIn(value,min,max)
    }
    fun isOut(value: T): Boolean {
        return isOut(value,min,max)
    }
    fun apply(value: T): T {
        return apply(value,min,max)
    }



}
