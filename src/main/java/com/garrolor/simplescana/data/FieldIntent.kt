/*
 * Carries a field index between screens inside an Intent. The companion write wraps an index in
 * Serializable Data and passes it to the shared Intender, while an instance calls read on the
 * receiving side and exposes the value as index.
 */
package com.garrolor.simplescana.data

import android.content.Intent
import com.garrolor.simplescana.common.controls.Intender
import java.io.Serializable

class FieldIntent
{
    data  class Data(val index : Int)
        : Serializable
    {
        companion object
        {
            val intender : Intender<Data> = Intender("FieldIntent")
        }
    }

    //      region Companion
    companion object
    {
        fun write(destination : Intent, index : Int)
        {
            Data.intender.setIt(destination, Data(index))
        }
    }
    //      endregion

    var intentData : Data? = null

    fun read(source : Intent)
    {
        intentData = Data.intender.getIt(source)
    }


    val index : Int
        get()
        {
            // Falls back to 0 when read was not called or found no Data.
            return intentData?.index?:0
        }

    fun write(destination : Intent)
    {
        intentData?.let { data ->
            Data.intender.setIt(destination, data)
        }

    }

}
