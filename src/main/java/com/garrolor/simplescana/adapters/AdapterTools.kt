/*
 * Moves a Spinner's selection to the first adapter entry that a predicate accepts.
 */
package com.garrolor.simplescana.adapters

import android.widget.Spinner

import com.garrolor.simplescana.common.extensions.castToAnythingNullable

class AdapterTools {
    companion object{
        /**
         * Scans positions in order and stops at the first match; entries that
         * castToAnythingNullable turns into null are skipped, so funMatches never sees null, and
         * if nothing matches the selection is left unchanged.
         */
        fun <T : Any> select(spinner:Spinner,funMatches: (item:T?)->Boolean){
            for (i in 0 until spinner.adapter.count){
                val obj = castToAnythingNullable<T>(spinner.adapter.getItem(i))
                if (obj !=null) {
                    if (funMatches(obj)) {
                        spinner.setSelection(i)
                        break
                    }
                }
            }
        }

    }
}
