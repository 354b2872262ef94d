package com.garrolor.simplescana.common.extensions

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * Writes the contents of this input stream to the given file.
 *
 * @param file The file to write to.
 */
fun InputStream.toFile(
        file: File
) {
    // Overwrites any existing file; the output is closed after copying, but this stream stays
    // open.
    FileOutputStream(file).use { output ->
        this.copyTo(output)
    }
}

/**
 * Writes the contents of this input stream to a file at the given path.
 *
 * @param path The path to write to.
 * @return The [File] object that was written to.
 */
fun InputStream.toFile(
        path: String
): File {
    val file = File(path)
    this.toFile(file)
    return file
}
