package com.garrolor.simplescana.data.help

import android.view.ViewGroup

/**
 * Define a desired Layout for the width and height of the subimage.
 *
 * Use constants MATCH_PARENT or WRAP_CONTENT for width and height respectively,
 * or a size in dp.
 */
class LayoutDP(val width: Float = 0f, val height: Float = 0f) {
	companion object {
		/**
		 * Sentinels compared by exact equality, so a size of exactly 1 or 2 dp cannot be
		 * requested.
		 */
		const val MATCH_PARENT = 1f
		const val WRAP_CONTENT = 2f

		fun all(widthHeight: Float) = LayoutDP(widthHeight, widthHeight)

		fun pxFromDp(px: com.garrolor.simplescana.common.data.Px, dp: Float): Int {
			// Example: 1f gives MATCH_PARENT, 2f gives WRAP_CONTENT, and the default 0f gives 0
			// px.
			return when (dp) {
				MATCH_PARENT -> ViewGroup.LayoutParams.MATCH_PARENT
				WRAP_CONTENT -> ViewGroup.LayoutParams.WRAP_CONTENT
				else -> px.fromDp(dp).toInt()
			}
		}
	}

	fun widthPx(px: com.garrolor.simplescana.common.data.Px) = pxFromDp(px, width)

	fun heightPx(px: com.garrolor.simplescana.common.data.Px) = pxFromDp(px, height)
}
