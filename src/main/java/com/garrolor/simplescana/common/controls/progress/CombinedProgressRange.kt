/*
 * Combines a main step counter and a sub-step progress into one overall progress value. Callers
 * set main and sub, then call updateCombined, because combined is recomputed only there. reset and
 * setDone set both parts and recompute in one call.
 */
package com.garrolor.simplescana.common.controls.progress

import android.util.Log

import java.math.BigDecimal

class CombinedProgressRange {

    val main = ProgressRange()
    val sub = ProgressRange()
    val combined = ProgressRange()

    fun reset() {
        main.set0()
        sub.set0()
        updateCombined()
    }

    fun setDone() {
        // set1 on both parts gives combined position 2 over max 1, and percentage clamps that to
        // 1.
        main.set1()
        sub.set1()
        updateCombined()
    }

    fun updateCombined() {
        // The main position counts finished steps, and the sub fraction (0 to 1) is added as a
        // partial step. The extra 1 in length makes combined.max equal main.length. For example,
        // main (50, 101) and sub (50, 101) give a sub fraction of 0.5, so combined is 50.5 over
        // max 101, which is 0.5, or 50 percent.
        val position = main.position.plus(sub.percentage)
        val length = main.length.plus(BigDecimal.ONE)
        combined.set(position, length)
    }

    companion object {
        /**
         * Only logs each percent next to its expected value; nothing asserts.
         */
        fun test() {
            val range = CombinedProgressRange()
            range.main.set0()
            range.sub.set0()
            range.updateCombined()
            Log.d("TestCombinedProgressRange", "expect 0 = ${range.combined.percent100}")

            range.main.set0()
            range.sub.set1()
            range.updateCombined()
            Log.d("TestCombinedProgressRange", "expect 100 = ${range.combined.percent100}")

            range.main.set1()
            range.sub.set1()
            range.updateCombined()
            Log.d("TestCombinedProgressRange", "expect 100 = ${range.combined.percent100}")

            var pos = BigDecimal(30)
            var len = pos.plus(BigDecimal.ONE)
            range.main.set(pos, len)
            range.sub.set1()
            range.updateCombined()
            Log.d("TestCombinedProgressRange", "expect 100 = ${range.combined.percent100}")

            range.main.set(pos, len)
            range.sub.set(pos, len)
            range.updateCombined()
            Log.d("TestCombinedProgressRange", "expect 100 = ${range.combined.percent100}")

            pos = BigDecimal(50)
            len = BigDecimal(100)
            val len2 = len.plus(BigDecimal.ONE)
            range.main.set(pos, len2)
            range.sub.set(pos, len2)
            range.updateCombined()
            Log.d("TestCombinedProgressRange", "expect 50 = ${range.combined.percent100}")
        }
    }
}
