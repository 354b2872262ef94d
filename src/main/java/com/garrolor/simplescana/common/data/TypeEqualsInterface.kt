/*
 * Decides whether two values of a type count as equal.
 */
package com.garrolor.simplescana.common.data

interface TypeEqualsInterface <in Self>
{
    fun isEqual(x: Self, y: Self):Boolean;
}
