package com.garrolor.simplescana.data.help

/**
 * Define a desired padding in dp for the left, top, right and bottom side.
 */
class PaddingDP(val left: Float = 0f, val top: Float = 0f, val right: Float = 0f, val bottom: Float = 0f) {
	companion object {
		fun all(padding: Float) = PaddingDP(padding, padding, padding, padding)
	}
}
