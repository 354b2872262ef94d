/*
 * Converts values both ways between an own type and a foreign type.
 */
package com.garrolor.simplescana.common.data

interface TypeConverterInterface <Self, Foreign>
{
    fun toForeign(self: Self):Foreign;

    fun toSelf(foreign: Foreign):Self;
}
