/*
 * Maps column positions to names and back over an ordered name list, each lookup in a throwing and
 * a default-returning form, with positions checked by a lazily built Between sized to the list.
 */
package com.garrolor.appserver.dis

import com.garrolor.simplescana.common.Between

class DisColumns(val names:List<String>) {
    companion object {
        const val ID = "id"
        const val ANSWER = "answer"
        val allNames = listOf(ID, ANSWER)
    }

    val between by lazy { Between.fromSize(names.size) }

    fun nameOfOrThrow(index:Int) = if (between.isOut(index)) throw IndexOutOfBoundsException() else names[index]
    fun nameOf(index:Int,notFound:String = "") = if (between.isOut(index)) notFound else names[index]

    fun indexOfOrThrow(name:String?) = name?.let { names.indexOf(it).apply { if (this == -1) throw IndexOutOfBoundsException() } } ?: throw IndexOutOfBoundsException()
    /**
     * The return inside apply exits indexOf itself, so an unknown or null name yields notFound.
     */
    fun indexOf(name:String?,notFound:Int = -1): Int = name?.let { names.indexOf(it).apply { if (this == -1) return notFound } } ?: notFound

    fun throwIfOut(index:Int) { if (between.isOut(index)) throw IndexOutOfBoundsException() }
}
