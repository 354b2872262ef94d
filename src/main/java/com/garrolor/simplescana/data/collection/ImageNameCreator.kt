/*
 * Builds base names for images from the current time and a running counter. Both are taken under
 * one lock, so concurrent callers get distinct counter values.
 */
package com.garrolor.simplescana.data.collection

import android.util.Log
import com.garrolor.simplescana.common.data.csv.typeConverters.InstantConverter
import org.threeten.bp.Instant

class ImageNameCreator
{
    companion object
    {
        fun createBasename() : String
        {
            val timeStamp : String
            val counter : Int
            synchronized(locker) {
                timeStamp = instantConverter.toForeign(Instant.now())
                counter = incrementor
            }
            // The counter is zero-padded to eight digits, e.g. counter 42 gives
            // <timestamp>_00000042.
            val result = "${timeStamp}_${counter.toString().padStart(8, '0')}"
            Log.d("imageNameCreator", "create = $result")
            return result
        }

        private var _incrementor = 0
        val incrementor : Int
            get()
            {
                // Counts 1, 2, … up to 100000000, then restarts at 1. Every read advances the
                // counter, which is why createBasename reads it only inside the lock.
                if (_incrementor < 1_0000_0000) _incrementor++
                else _incrementor = 1
                return _incrementor
            }

        val locker = Any()
        val instantConverter = InstantConverter({ "yyyy'-'MM'-'dd'_'HHmmss" })
    }
}
