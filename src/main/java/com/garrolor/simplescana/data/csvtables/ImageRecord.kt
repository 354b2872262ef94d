package com.garrolor.simplescana.data.csvtables

import android.net.Uri

/**
 * An image stored on the device, with the path of its original
 * and of its resized version.
 */
data class ImageRecord(
	var name: String = "",
	var originalPath: String = "",
	var resizedPath: String = ""
) {
	/**
	 * True only when all three fields are empty, as in a new ImageRecord().
	 */
	fun isEmpty(): Boolean =
		name.isEmpty() &&
			originalPath.isEmpty() &&
			resizedPath.isEmpty()

	fun getOriginalUri(): Uri = Uri.parse(originalPath)

	fun getResizedUri(): Uri = Uri.parse(resizedPath)

	companion object {
		// For basename "scan1" this gives "scan1-original.jpg", and the resized name is
		// "scan1.jpg".
		fun createOriginalFilename(basename: String): String = "$basename-original.jpg"
		fun createResizedFilename(basename: String): String = "$basename.jpg"
	}
}
