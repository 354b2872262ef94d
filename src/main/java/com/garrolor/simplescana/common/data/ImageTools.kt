/*
 * Helpers that create, copy, move, decode, rotate, shrink and save JPEG images addressed by
 * content URIs, all through the content resolver of App.languages.file.context. createUri makes
 * the destination, which is a FileProvider URI before Android Q or a fresh MediaStore row from Q
 * on. The copy and move helpers then stream bytes into that destination, and
 * renameToImagedirOverwrite and copyToImageDirOverwrite chain the two steps. The bitmap helpers
 * decode through ImageDecoder or MediaStore depending on the API level and turn the Exif
 * orientation into degrees. Most public methods catch their own exceptions, log them, call
 * App.toastError and return false or null; the raw copy helpers throw InvalidParameterException
 * instead.
 */
package com.garrolor.simplescana.common.data

import android.app.RecoverableSecurityException
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.util.Log
import android.widget.ImageView

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface

import com.garrolor.simplescana.activities.common.Request
import com.garrolor.simplescana.common.extensions.getMessage
import com.garrolor.simplescana.data.App

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidParameterException

class ImageTools{
    companion object {
        val LOG_TAG = ImageTools::class.java.simpleName

        /**
         * Returns a writable URI for fileName, or null when an old same-named image could not be
         * deleted. Before Q it only builds a FileProvider URI for DCIM/fileName, with authority
         * packageName + ".provider", and creates no file. From Q on it queries MediaStore for rows
         * with this display name, deletes the ones in the app's image folder, then inserts a new
         * JPEG row there.
         */
        fun createUri(fileName:String): Uri? {
            Log.d(LOG_TAG, "createUri(\"$fileName\")")
            val uri: Uri
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val dir =
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                val file = File(dir, fileName)
                val authority = App.languages.file.context.applicationContext.packageName + ".provider"
                uri = FileProvider.getUriForFile(App.languages.file.context, authority, file)
            } else{
                // For a package named p this is "DCIM/p/images". It is compared with each row's
                // relative path and also used as the new row's RELATIVE_PATH.
                val imgDir = "${Environment.DIRECTORY_DCIM}/${App.languages.file.context.applicationContext.packageName}/images"

                val resolver = App.languages.file.context.contentResolver
                val projection = arrayOf(
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.RELATIVE_PATH
                )
                val selection = "${MediaStore.Images.Media.DISPLAY_NAME} = ?"
                val selectionArgs = arrayOf(fileName)

                val sortOrder = "${MediaStore.Images.Media.DISPLAY_NAME} ASC"

                // Rows are collected first so that the deletions below run after the cursor has
                // been closed by use.
                data class FoundItem(val id: Long, val name: String, val contentUri: Uri, val relativePath: String?)

                val foundItems = mutableListOf<FoundItem>()
                resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  // The content URI of the images collection
                    projection,         // The columns to return for each row
                    selection,              // Selection criteria
                    selectionArgs,          // Selection criteria
                    sortOrder           // The sort order
                )?.use { cursor ->
                    // Cache column indices
                    val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                    val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
                    val pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.RELATIVE_PATH)

                    // Iterate through cursor result
                    while (cursor.moveToNext()) {
                        // Get column values
                        val id = cursor.getLong(idColumn)
                        val name = cursor.getString(nameColumn)

                        // Build content uri for that particular result
                        val contentUri = ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            id
                        )
                        Log.d(LOG_TAG, "createUri().query{ id=$id, name=\"$name\", contentUri=\"${contentUri}\" }")
                        foundItems.add(FoundItem(id, name, contentUri, cursor.getString(pathColumn)))
                    }
                }

                // Before inserting, every earlier image with this display name in the app's folder
                // is deleted, so that only the newly inserted row carries the name there.
                var success = true
                foundItems.forEach {item ->
                    try {
                        // The query already filters by name, but only exact, case-sensitive
                        // matches in the app's own folder are deleted. Other rows are logged and
                        // kept.
                        if(item.name.equals(fileName) && item.relativePath?.trimEnd('/') == imgDir){
                            // The delete repeats the name filter, so it removes nothing if the row
                            // was renamed after the query.
                            val deletedCount = resolver.delete(item.contentUri, "${MediaStore.Images.Media.DISPLAY_NAME} = ?", arrayOf(fileName))
                            Log.d(LOG_TAG, "createUri().delete{ deletedCount=$deletedCount, id=${item.id}, name=\"${item.name}\", contentUri=\"${item.contentUri}\" }")
                        } else{
                            Log.d(LOG_TAG, "createUri().deletion skipped{ id=${item.id}, name=\"${item.name}\", contentUri=\"${item.contentUri}\" }")
                        }

                    } catch(securityException: RecoverableSecurityException) {
                        // The loop still goes on with the remaining rows, but the method will
                        // return null.
                        success = false
                        // Without a current window handler no prompt is shown, and the result is
                        // null all the same. The request code is the ordinal of
                        // DELETE_PERMISSION_REQUEST, so the activity result has to be matched
                        // against that.
                        App.currentWindowHandler?.let { handler ->
                            val intentSender = securityException.userAction.actionIntent.intentSender
                            intentSender?.let {
                                ActivityCompat.startIntentSenderForResult(handler.owner, intentSender,
                                    Request.ID.DELETE_PERMISSION_REQUEST.ordinal, null, 0, 0, 0, null)
                            }
                        }
                    }
                }

                // Stopping here keeps a second row with the same name from being inserted next to
                // one that could not be removed.
                if(!success){
                    Log.d(LOG_TAG, "createUri() -> no success")
                    return null;
                }

                val imageDetails = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    put(MediaStore.Images.Media.RELATIVE_PATH, imgDir)
                }
                // A null result from insert makes the !! throw a NullPointerException out of
                // createUri, because this method has no catch.
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageDetails)!!
            }
            Log.d(LOG_TAG, "createUri() uri.toString() = ${uri.toString()}")
            Log.d(LOG_TAG, "createUri() uri.path = ${uri.path}")
            return uri
        }

        /**
         * Moves content by copying every byte from oldUri into newUri and then deleting oldUri.
         * Any exception from opening or copying propagates before the delete, so the source stays
         * in place when the copy fails.
         */
        fun renameOverwrite(oldUri: Uri, newUri: Uri):Uri {
            Log.d("rename", "oldUri = $oldUri")
            Log.d("rename", "Uri = $newUri")

            App.languages.file.context.contentResolver
                    .openInputStream(oldUri)
                    .use { input ->
                        if (input != null) {
                            App.languages.file.context.contentResolver.openAssetFileDescriptor(newUri, "w")
                                    .use { out ->
                                        if (out != null) {
                                            out.createOutputStream().use { output ->
                                                copyTo(input, output)
                                            }
                                        } else {
                                            throw InvalidParameterException("Filepath \"${newUri.path}\" could not be resolved.")
                                        }
                                    }
                        } else {
                            throw InvalidParameterException("Filepath \"${oldUri.path}\" could not be resolved.")
                        }
                    };
            App.languages.file.context.contentResolver.delete(oldUri, null, null);

            return newUri;
        }

        /**
         * Treats a URI as existing when it can be opened and read. A missing or unreadable target,
         * or a null stream, ends in the catch and gives false. An empty file reads -1 without an
         * exception and still counts as existing.
         */
        fun fileExists(uri: Uri):Boolean {
            Log.d("fileExists", "uri = $uri")
            return try {
                App.languages.file.context.contentResolver
                        .openInputStream(uri).use { input -> if (input != null) {
                            input.read()
                        } else throw InvalidParameterException("Filepath \"${uri.path}\" could not be resolved.") }
                return true;
            } catch(e: Exception){
                Log.d("fileExists", getMessage(e))
                return false;
            }
        }

        /**
         * Creates the destination with createUri and moves oldUri's content there. It returns
         * null, and leaves oldUri untouched, when createUri returns null.
         */
        fun renameToImagedirOverwrite(oldUri: Uri, newFileName:String): Uri? {
            val newUri = createUri(newFileName)
            if(newUri != null) return renameOverwrite(oldUri, newUri);
            return null;
        }

        /**
         * Same stream copy as renameOverwrite, except that oldUri is kept.
         */
        fun copyOverwrite(oldUri: Uri, newUri: Uri): Uri {
            Log.d("copy", "oldUri = $oldUri")
            Log.d("copy", "newUri = $newUri")

            App.languages.file.context.contentResolver
                    .openInputStream(oldUri)
                    .use { input ->
                        if (input != null) {
                            App.languages.file.context.contentResolver.openAssetFileDescriptor(newUri, "w")
                                    .use { out ->
                                        if (out != null) {
                                            out.createOutputStream().use { output ->
                                                copyTo(input, output)
                                            }
                                        } else {
                                            throw InvalidParameterException("Filepath \"${newUri.path}\" could not be resolved.")
                                        }
                                    }
                        } else {
                            throw InvalidParameterException("Filepath \"${oldUri.path}\" could not be resolved.")
                        }
                    };

            return newUri;
        }

        /**
         * Logs the byte count of the whole stream at uri, which means the entire content is read
         * into memory. If getInputStream returns null, the !! throws and the error is toasted here
         * as well.
         */
        fun readTest(tag:String, uri:Uri?){
            Log.d("readTest", "tag = $tag");
            if(uri==null) return;
            Log.d("readTest", uri.toString());
            try {
                getInputStream(uri)!!.use{ s ->
                    val size = s.readBytes().size;
                    Log.d("readTest", "streamsize = $size");
                }
            } catch (e: Exception) {
                Log.e(this.LOG_TAG, "readTest error: ${getMessage(e)}")
                App.toastError(e)
            }
        }

        /**
         * Creates the destination with createUri and copies oldUri into it. It returns null
         * without copying when createUri fails.
         */
        fun copyToImageDirOverwrite(oldUri: Uri, newFileName: String): Uri? {
            val newUri = createUri(newFileName)
            if(newUri != null) return copyOverwrite(oldUri, newUri)
            return null
        }

        /**
         * Copies in 1024-byte chunks until read returns -1. For 2500 bytes that is writes of 1024,
         * 1024 and 452 bytes. Neither stream is closed here; the callers' use blocks close them.
         */
        private fun copyTo(src:InputStream, dst:OutputStream) {
            val buffer = ByteArray(1024)
            var i:Int
            while (src.read(buffer).also { i = it } > 0) {
                dst.write(buffer, 0, i)
            }
        }

        /**
         * A null or empty path gives null; any other string is parsed as it is, without checking.
         */
        fun pathToUri(path:String?): Uri?{
            if(path.isNullOrEmpty()) return null
            return Uri.parse(path)
        }

        fun deleteByUri(uri: Uri){
            Log.d("deleteByUri", "uri = $uri");
            App.languages.file.context.contentResolver.delete(uri, null, null);
        }

        /**
         * Converts the Exif orientation tag into clockwise degrees: 90, 180 or 270. Mirrored and
         * transposed orientations, a missing tag and any read error all give 0. The stream is
         * consumed but not closed.
         */
        fun getOrientation(inputStream: InputStream): Int {
            var rotate = 0
            try {
                val exif =  ExifInterface(inputStream);
                val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)
                rotate = when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180

                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 0
                }
                Log.i(this.LOG_TAG, "Exif orientation: $orientation")
                Log.i(this.LOG_TAG, "Rotate value: $rotate")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return rotate
        }

        /**
         * Rotates bitmap and writes it as a JPEG at quality 95 to uri, replacing the content
         * there. An explicit orientation is used in degrees as given; otherwise the Exif
         * orientation at uri is used. It returns false on any exception, after logging and a
         * toast.
         */
        fun saveImage(uri: Uri, bitmap: Bitmap, orientation:Float? = null): Boolean {
            try {

                // The target is opened before any decoding, so an unresolvable uri fails before
                // the bitmap work starts.
                // "rwt" truncates, so a smaller image leaves no bytes of the old one behind.
                val pfd = App.languages.file.context.contentResolver.openFileDescriptor(uri, "rwt")
                        ?: throw InvalidParameterException("Filepath \"${uri.path}\" could not be resolved.")

                val matrix = Matrix()

                if (orientation != null) {
                    matrix.postRotate(orientation);
                } else {
                    // A null stream skips the rotation, so the matrix stays at identity.
                    App.languages.file.context.contentResolver.openInputStream(uri)
                            ?.use { input ->
                                val rotationdegrees = getOrientation(input);
                                matrix.postRotate(rotationdegrees.toFloat());
                            }
                }

                // The matrix is applied with filtering. A 4000x3000 bitmap rotated by 90 comes out
                // as 3000x4000.
                val exifBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true);

                // Bitmap.compress writes no Exif data, so the saved file loses its orientation
                // tag. A later call with a null orientation then rotates by 0.
                // Closing this stream also closes the descriptor.
                ParcelFileDescriptor.AutoCloseOutputStream(pfd).use {
                    exifBitmap.compress(Bitmap.CompressFormat.JPEG, 95, it)
                    it.close()
                }

            } catch (e: Exception) {
                Log.e(this.LOG_TAG, "saveImage error: ${getMessage(e)}")
                App.toastError(e)
                return false
            }

            return true
        }

        /**
         * Decodes the image stored at uri and saves it back to the same uri with the rotation
         * applied. Decoding errors are caught here, and saveImage reports its own failures.
         */
        fun saveCameraImage(uri: Uri, orientation: Float? = null): Boolean {
            try {
                val contentResolver = App.languages.file.context.contentResolver
                val bitmap = getBitmap(contentResolver, uri)
                return saveImage(uri, bitmap, orientation)
            } catch (e: Exception) {
                Log.e(this.LOG_TAG, "saveCameraImage error: ${getMessage(e)}")
                App.toastError(e)
                return false
            }
        }

        /**
         * Decodes the image at uri, or returns null after logging and a toast on failure.
         */
        fun getBitmap(uri: Uri): Bitmap? {
            try {
                val contentResolver = App.languages.file.context.contentResolver
                return getBitmap(contentResolver, uri)
            } catch (e: Exception) {
                Log.e(this.LOG_TAG, "getBitmap error: ${getMessage(e)}")
                App.toastError(e)
                return null;
            }
        }

        /**
         * Below API 28 it decodes with MediaStore.Images.Media.getBitmap; from 28 on it uses
         * ImageDecoder. Exceptions are thrown to the caller.
         */
        private fun getBitmap(cr: ContentResolver, url: Uri): Bitmap {
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                MediaStore.Images.Media.getBitmap(cr, url)
            } else {
                val source = ImageDecoder.createSource(cr, url)
                ImageDecoder.decodeBitmap(source)
            }
        }

        /**
         * The caller owns the returned stream and has to close it. On failure it returns null
         * after a toast.
         */
        fun getInputStream(uri:Uri):InputStream?{
            try {
                return App.languages.file.context.contentResolver.openInputStream(uri)
            } catch (e: Exception) {
                Log.e(this.LOG_TAG, "getInputStream error: ${getMessage(e)}")
                App.toastError(e)
                return null;
            }
        }

        /**
         * Opens uri with the resolver's default write mode. The caller has to close the stream,
         * and on failure it returns null after a toast.
         */
        fun getOutputStream(uri:Uri):OutputStream?{
            try {
                return App.languages.file.context.contentResolver.openOutputStream(uri)
            } catch (e: Exception) {
                Log.e(this.LOG_TAG, "getOutputStream error: ${getMessage(e)}")
                App.toastError(e)
                return null;
            }
        }

        /**
         * Shows the image at uri in imageView, rotated according to its Exif orientation. If the
         * resolver returns a null stream, nothing is shown but the result is still true.
         */
        fun setImageView(imageView: ImageView, uri: Uri): Boolean {

            try {
                // The stream is used only to read the Exif orientation. The bitmap is decoded
                // separately from the resolver.
                App.languages.file.context.contentResolver.openInputStream(uri)
                        ?.use { input ->
                            val bitmap = getBitmap(App.languages.file.context.contentResolver, uri)
                            setImageView(imageView, input, bitmap)
                        }
            } catch (e: Exception) {
                Log.e(this.LOG_TAG, "setImageView error: ${getMessage(e)}")
                App.toastError(e)
                return false
            }

            return true
        }

        /**
         * The view is rotated instead of the bitmap, so the bitmap pixels stay unrotated. The
         * stream is read for Exif and left open for the caller.
         */
        fun setImageView(imageView: ImageView, inputStream: InputStream, bitmap: Bitmap) {
            imageView.rotation = getOrientation(inputStream).toFloat();
            imageView.setImageBitmap(bitmap)
        }

        /**
         * Shrinks the image at uri in place to a thumbnail about 75 px on its shorter fitting
         * side. It makes one pass for the bounds, decodes again at a power-of-two sample size,
         * compresses to a temporary JPEG and copies that back over uri. Errors are logged and
         * toasted, and nothing is returned.
         */
        fun reduceSize(uri: Uri?) {
            if(uri == null) return;
            try {
                // The file name is fixed, so each call overwrites the file from the previous call.
                val filepath = File(App.languages.file.context.filesDir, "temporaryFile.dat")
                val options = BitmapFactory.Options()
                // With only the bounds decoded, no bitmap is allocated; the pass just fills
                // outWidth and outHeight.
                options.inJustDecodeBounds = true
                options.inSampleSize = 6
                getInputStream(uri)!!.use{ BitmapFactory.decodeStream(it, null, options) }
                val imageHeight: Int = options.outHeight
                val imageWidth: Int = options.outWidth
                val scale = 75 //px
                var scaleFactor = 1
                // The factor doubles while both halved dimensions stay at least 75. For 4000x3000
                // it goes through 1, 2, 4, 8, 16 and 32; at 32 the halves would be 62x46, so it
                // stops with a result of about 125x93.
                while (imageWidth / scaleFactor / 2 >= scale && imageHeight / scaleFactor / 2 >= scale) scaleFactor *= 2
                val options2 = BitmapFactory.Options()
                options2.inSampleSize = scaleFactor
                // Decoding again needs a fresh stream, because the first one was consumed and
                // closed. A null bitmap makes the !! throw, which ends up in the catch.
                getInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, options2) }
                    .also { bitmap->
                        FileOutputStream(filepath).use {
                            bitmap!!.compress(Bitmap.CompressFormat.JPEG, 95, it)
                        }
                    }
                // The JPEG goes to a local file first, and only then is the source overwritten,
                // because the decoding stream on uri is already closed at that point.
                FileInputStream(filepath).use { input ->
                    getOutputStream(uri)!!.use{ output ->
                        input.copyTo(output)
                    }
                }
            } catch (e: Exception) {
                Log.e(this.LOG_TAG, "reduceSize error: ${getMessage(e)}")
                App.toastError(e)
            }
        }
    }
}
