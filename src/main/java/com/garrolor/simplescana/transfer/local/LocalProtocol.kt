/*
 * Moves a named file between the app and shared storage, handing the open stream to a caller's
 * reader or writer lambda. sendFile and receiveFile choose a path by API level. Android 10 and up
 * goes through MediaFile, building prepare data from the context and filename before reading or
 * inserting. Older versions open a file in the Download/SimpleScan folder of external storage
 * directly, after asking for storage permissions. The copy helpers are standalone stream
 * utilities.
 */
package com.garrolor.simplescana.transfer.local

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.documentfile.provider.DocumentFile
import com.garrolor.simplescana.data.App
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class LocalProtocol {
	companion object {
		val LOG_TAG: String = LocalProtocol::class.java.simpleName

		val SUBFOLDER = "SimpleScan"

		private fun requestPermissions() {
			// Needs a current window handler, otherwise this throws.
			val activity: Activity = App.currentWindowHandler!!.owner
			ActivityCompat.requestPermissions(
				activity,
				arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
				0
			)
		}

		@Throws(IOException::class)
		fun copy(src: File, dst: File) {
			// The use calls close both streams even if the copy throws, and FileOutputStream
			// creates or truncates dst.
			FileInputStream(src).use { fi -> FileOutputStream(dst).use { fo -> copy(fi, fo) } }
		}

		@Throws(IOException::class)
		fun copy(input: InputStream, output: OutputStream) {
			val buffer = ByteArray(1024)
			var read: Int
			// Stops once read returns -1 at end of stream. Each pass writes only the bytes just
			// read, so a last partial chunk, for example 300 of 1024, is not padded.
			while ((input.read(buffer).also { read = it }) > 0) {
				output.write(buffer, 0, read)
			}
		}

		fun receiveFile(
			context: Context,
			documentFiles: List<DocumentFile>?,
			filename: String,
			reader: (InputStream) -> Unit
		) {
			Log.d(LOG_TAG, "receiveFile: filename = $filename")
			// Android 10+ goes through the media store, older versions use the Download folder directly
			when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				true -> {
					Log.d(LOG_TAG, "receiveFile" +  " using MediaFile")
					val prepareData = MediaFile.toPrepareData(context, filename)
					MediaFile.read(documentFiles, prepareData, reader)
				}
				else -> {
					Log.d(LOG_TAG, "receiveFile" + " using getDeprecatedRemoteFile")
					val file = getDeprecatedRemoteFile(filename)
					// The use call closes the stream after reader returns or throws, so reader
					// must not keep it.
					FileInputStream(file).use { reader(it) }
				}
			}
		}

		private fun getDeprecatedRemoteFile(filename: String): File {
			Log.d(LOG_TAG, "getDeprecatedRemoteFile: filename = $filename")
			requestPermissions()
			val dir =
				File(Environment.getExternalStorageDirectory().toString() + "/Download/" + SUBFOLDER)
			Log.d(LOG_TAG, "getDeprecatedRemoteFile, mkdir = $dir")
			// The result of mkdirs is ignored, so a folder that already exists is fine.
			dir.mkdirs()
			val remoteFile = File(dir, filename)
			Log.d(LOG_TAG, "getDeprecatedRemoteFile, remoteFile = $remoteFile")
			return remoteFile
		}

		fun sendFile(context: Context, filename: String, writer: (OutputStream) -> Unit) {
			Log.d(LOG_TAG, "sendFile: filename = $filename")
			// Android 10+ goes through the media store, older versions use the Download folder directly
			when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				true -> {
					Log.d(LOG_TAG, "sendFile" + " using MediaFile")
					val prepareData = MediaFile.toPrepareData(context, filename)
					MediaFile.insertOrReplace(prepareData, writer)
				}
				else -> {
					Log.d(LOG_TAG, "sendFile" + " using getDeprecatedRemoteFile")
					val file = getDeprecatedRemoteFile(filename)
					// Opening the stream overwrites any existing file with the same name.
					FileOutputStream(file).use { writer(it) }
				}
			}


		}
	}
}
