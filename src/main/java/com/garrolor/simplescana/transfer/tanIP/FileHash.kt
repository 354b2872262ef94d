/*
 * Supplies a file's size and its MD5 checksum as lowercase hex, the values that sendFileHead puts
 * in its header.
 */
package com.garrolor.simplescana.transfer.tanIP

import android.util.Log
import com.garrolor.simplescana.common.data.bytes.BytesCv
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

class FileHash {

    companion object {
        val TAG = "MD5"

        fun getFileLength(path: String): Long {
            val file = File(path)
            // File.length gives 0 for a missing file, so a missing file is not told apart from an
            // empty one here.
            return file.length()
        }

        /**
         * Returns null when MD5 is unavailable, the file cannot be opened, or reading fails; an
         * empty file yields the digest of no data.
         */
        fun getMd5FileHash(path: String): String? {
            val digest: MessageDigest
            try {
                digest = MessageDigest.getInstance("MD5")
            } catch (e: NoSuchAlgorithmException) {
                Log.e(TAG, "NoSuchAlgorithmException: ${e.message}", e)
                return null
            }

            try {
                FileInputStream(path).use { fis ->
                    val byteArray = ByteArray(1024 * 8)
                    var bytesCount: Int
                    while (true) {
                        bytesCount = fis.read(byteArray)
                        // read returns -1 at end of stream, which ends the loop.
                        if (bytesCount < 1) break
                        digest.update(byteArray, 0, bytesCount)
                    }
                    val byteArrayResult = digest.digest()
                    // Locale.US keeps the lowercasing independent of the device locale.
                    return BytesCv.toHexString(byteArrayResult).lowercase(Locale.US)
                }
            } catch (e: FileNotFoundException) {
                Log.e(TAG, "FileNotFoundException: ${e.message}", e)
                return null
            } catch (e: IOException) {
                Log.e(TAG, "IOException: ${e.message}", e)
                return null
            }
        }
    } /*object end*/
}
