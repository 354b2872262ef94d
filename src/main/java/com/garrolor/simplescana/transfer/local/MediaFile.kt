/*
 * Saves files into the shared Downloads collection through MediaStore and reads them back through
 * a directory the user picks. Writing starts with toPrepareData, which builds the insert values.
 * insertOrReplace then calls deleteExisting to remove rows with the same display name, inserts a
 * hidden pending row, streams the caller's bytes into it and publishes it by clearing IS_PENDING.
 * Reading starts with Picker.openDirectory, which launches the tree picker. The activity's result
 * goes to Picker.onActivityResult, which lists the readable files, and read() opens the one whose
 * name matches. A PrepareData carries mutable state (isPending and values) that insertOrReplace
 * changes, and both success and failure leave it non-pending.
 */
package com.garrolor.simplescana.transfer.local

import android.app.Activity
import android.app.RecoverableSecurityException
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.documentfile.provider.DocumentFile

import com.garrolor.simplescana.activities.common.Request
import com.garrolor.simplescana.data.App

import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidParameterException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MediaFile {

    class Picker{
        companion object {
            /**
             * Returns true on Android 10+ once the picker launch is scheduled, not once it is
             * shown; the chosen tree comes back to the activity under Request.ID.Picker's ordinal
             * and must be passed to onActivityResult.
             */
            fun openDirectory(activity: Activity): Boolean {
                //If running Android 10+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The Default coroutine only starts a Main coroutine, so
                    // startActivityForResult runs on the main thread at some point after this
                    // method has already returned.
                    CoroutineScope(Dispatchers.Default).launch {
                        CoroutineScope(Dispatchers.Main).launch {
                            // Given as EXTRA_INITIAL_URI so the picker opens at the Downloads
                            // collection; the user can still pick another tree.
                            val uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                            // Assigning flags replaces any flags already on the intent instead of
                            // adding to them.
                            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri)
                            Log.d("GRRR", "activity = ${activity.title}")
                            Log.d("GRRR", "startActivityForResult Request.ID.Picker.ordinal=${Request.ID.Picker.ordinal}")
                            activity.startActivityForResult(intent, Request.ID.Picker.ordinal)
                        }
                    }

                    //then return true, because we're handling the request
                    return true
                }
                //otherwise return false, because we're not handling the request
                return false
            }

            //NEVER ACCESS SHARED FILES DIRECTLY!!!
            fun onActivityResult(
                activity: Activity,
                requestCode: Int,
                resultCode: Int,
                resultData: Intent?
            ): List<DocumentFile>? {
                // Returns null for a foreign requestCode or when the result has no data or URI,
                // and an empty list for a cancelled pick or a tree that can't be opened. Otherwise
                // it returns the readable files directly inside the chosen directory, because
                // listFiles does not descend into subfolders.
                val resultList = mutableListOf<DocumentFile>()
                if (requestCode == Request.ID.Picker.ordinal) {
                    if (resultCode != Activity.RESULT_OK)
                        return resultList.toList()
                    if (resultData != null) {
                        val docFilesUri = resultData.data
                        if (docFilesUri != null) {
                            val docDirectoryFile = DocumentFile.fromTreeUri(activity, docFilesUri)
                            if (docDirectoryFile != null) {
                                docDirectoryFile.listFiles().forEach {
                                    // `and` on Booleans evaluates both sides, so canRead is
                                    // queried even for directories before they are filtered out.
                                    if (it.isFile and it.canRead())
                                        resultList.add(it)
                                }
                                return resultList.toList()
                            }
                            return resultList.toList()
                        }
                    }
                }
                return null
            }
        }
    }



    /**
     * Holds one write target. values is the ContentValues given to insert and update, and
     * insertOrReplace edits it in place.
     */
    class PrepareData(
        val context: Context,
        val resolver: ContentResolver,
        val rootUri: Uri,
        val relativePath: String,
        val filename: String,
        val values: ContentValues
    ) {
        /**
         * Tracks whether the row in values is still IS_PENDING; it starts true to match the value
         * toPrepareData puts in values.
         */
        @RequiresApi(Build.VERSION_CODES.Q)
        var isPending = true

        companion object {
            val LOG_TAG = PrepareData::class.java.simpleName
        }
    }

    /**
     * deleteExisting passes these to ContentResolver.query, then reuses selection and
     * selectionArgs for each delete.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    class QueryData(
        val projection: Array<String>,
        val selection: String,
        val selectionArgs: Array<String>,
        val sortOrder: String
    )

    class QueryDataResult(
        val id: Long,
        val name: String
    )

    companion object {
        val LOG_TAG = MediaFile::class.java.simpleName


        /**
         * With SUBFOLDER "x" the row goes to Download/x/filename. IS_PENDING true keeps the file
         * hidden from other apps until insertOrReplace clears it.
         */
        fun toPrepareData(
            context: Context,
            filename: String
        ): PrepareData {
            Log.d(LOG_TAG, "toPrepareData: filename = $filename")
            val resolver = context.contentResolver
            val rootUri = MediaStore.Downloads.getContentUri("external")
            val relativePath = "Download/" + LocalProtocol.SUBFOLDER
            val values = ContentValues()

            values.put(
                MediaStore.Downloads.DISPLAY_NAME,
                filename
            )
            values.put(
                MediaStore.Downloads.DATE_TAKEN,
                System.currentTimeMillis()
            )
            values.put(
                MediaStore.Downloads.RELATIVE_PATH,
                relativePath
            )
            values.put(
                MediaStore.Downloads.IS_PENDING,
                true
            )
            return PrepareData(
                context,
                resolver,
                rootUri,
                relativePath,
                filename,
                values

            )
        }

        fun insertOrReplace(prepareData: PrepareData, writer: (out: OutputStream) -> Unit) {
            Log.d(LOG_TAG, "execute: filename = ${prepareData.filename}")

            var newUri: Uri? = null
            try {

                // Runs before insert. If it throws, newUri stays null, so the finally block
                // deletes nothing and only resets the pending flag and value.
                deleteExisting(prepareData)

                newUri =
                    prepareData.resolver.insert(
                        prepareData.rootUri,
                        prepareData.values
                    )
                if (newUri == null)
                    throw InvalidParameterException("execute insert failed.")

                Log.d(LOG_TAG, "execute: insert returned $newUri")

                // use closes the stream after writer returns or throws; a null stream aborts with
                // the row still pending.
                prepareData.resolver.openOutputStream(newUri)?.use(writer)
                    ?: throw InvalidParameterException("execute openOutputStream is null.")


                // The update resends the same values with IS_PENDING false, which makes the
                // finished file visible.
                if (prepareData.isPending) {
                    prepareData.isPending = false
                    prepareData.values.put(MediaStore.Downloads.IS_PENDING, false)
                    prepareData.resolver.update(
                        newUri,
                        prepareData.values,
                        null,
                        null
                    )
                    Log.d(LOG_TAG, "execute: insert completed")
                }
            }
            finally {
                // isPending is still true here only if the insert, openOutputStream, the writer or
                // the update threw; the half-written row is deleted, the local flag and values are
                // reset, and the exception still propagates.
                if (prepareData.isPending) {
                    // When insert returned null there is no row to remove.
                    newUri?.let { prepareData.resolver.delete(it, null, null) }
                    prepareData.isPending = false
                    prepareData.values.put(MediaStore.Downloads.IS_PENDING, false)
                    Log.d(LOG_TAG, "execute: insert messed up")
                }
            }
        }


        /**
         * The selection filters only on DISPLAY_NAME, not RELATIVE_PATH, so a same-named row the
         * query returns from any Downloads folder is deleted.
         */
        fun deleteExisting(prepareData: PrepareData) {
            Log.d(LOG_TAG, "deleteExisting: filename = ${prepareData.filename}")
            val query = QueryData(
                arrayOf(
                    MediaStore.Downloads._ID,
                    MediaStore.Downloads.DISPLAY_NAME
                ),
                "${MediaStore.Downloads.DISPLAY_NAME} = ?",
                arrayOf(prepareData.filename),
                "${MediaStore.Downloads.DISPLAY_NAME} ASC"
            )

            // The ids are collected first, and the deletes run only after the cursor is closed by
            // use.
            val resultList= mutableListOf<QueryDataResult>()
            // A null cursor throws instead of being read as "nothing to delete", which stops
            // insertOrReplace before it inserts.
            prepareData.resolver.query(
                prepareData.rootUri,
                query.projection,
                query.selection,
                query.selectionArgs,
                query.sortOrder
            )?.use { cursor ->
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID)
                val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads.DISPLAY_NAME)

                var loopCount = 0
                while (cursor.moveToNext()) {
                    loopCount+=1

                    val id = cursor.getLong(idColumn)
                    val name = cursor.getString(nameColumn)
                    val result = QueryDataResult(id, name)
                    resultList.add(result)
                }
                Log.d(LocalProtocol.LOG_TAG, "deleteExisting query used $loopCount cursor moves")


            }
            ?: throw InvalidParameterException("deleteExisting query failed.")


            resultList.forEach {
                try {
                    // Repeats the query's name filter; rows with any other name are only logged.
                    if (it.name== prepareData.filename) {
                        // Builds a single-row URI, e.g. rootUri with id 42 appended.
                        val deleteUri = ContentUris.withAppendedId(prepareData.rootUri, it.id)
                        // Passing the selection again means the row is deleted only if its name
                        // still matches, so deletedCount is 0 or 1.
                        val deletedCount: Int =
                            prepareData.resolver.delete(
                                deleteUri,
                                query.selection,
                                query.selectionArgs
                            )
                        Log.d(
                            LOG_TAG,
                            "deleteExisting deleted { deletedCount=${deletedCount}, id=${it.id}, name=\"${it.name}\", deleteUri=\"${deleteUri}\" }"
                        )
                    }
                    else
                        Log.d(
                            LOG_TAG,
                            "deleteExisting deletion skipped{ id=${it.id}, name=\"${it.name}\" }"
                        )
                }
                catch (securityException: RecoverableSecurityException) {
                    // The consent dialog is only started here and its result arrives under
                    // DELETE_PERMISSION_REQUEST; the exception is thrown on, so nothing is
                    // inserted beside the old file and the caller reports the failure.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // With no current window handler, or no intent sender, no dialog starts,
                        // but the exception is still rethrown below.
                        val windowHandler = App.currentWindowHandler
                        windowHandler?.let {
                            val intentSender =
                                securityException.userAction.actionIntent.intentSender
                            intentSender?.let {
                                ActivityCompat.startIntentSenderForResult(
                                    windowHandler.owner,
                                    intentSender,
                                    Request.ID.DELETE_PERMISSION_REQUEST.ordinal,
                                    null, 0, 0, 0, null
                                )
                            }
                        }
                    }
                    throw securityException
                }
            }
        }

        /**
         * Expects the list from Picker.onActivityResult and uses prepareData only for its filename
         * and resolver. It throws if the list is null or holds no file with that exact name, and
         * otherwise reads the first match.
         */
        fun read(
            documentFiles: List<DocumentFile>?,
            prepareData: PrepareData,
            reader: (`in`: InputStream) -> Unit
        ) {

            Log.d(LOG_TAG, "read: documents = ${prepareData.filename}")

            if (documentFiles == null) {
                Log.d(LOG_TAG, "read: document files = <null>")
                throw InvalidParameterException("File not found. (document list is null.)")
            }
            Log.d(LOG_TAG, "read: document files = ${documentFiles.size}")
            val doc = documentFiles.find { it.name == prepareData.filename }
            if (doc == null) {
                Log.d(LOG_TAG, "read: found document = <null>")
                throw InvalidParameterException("File not found. (document not in document list.)")
            }
            Log.d(LOG_TAG, "read: found document = ${doc.name}")

            // use closes the stream after reader returns or throws, and a null stream throws.
            prepareData.resolver.openInputStream(doc.uri)?.use(reader)
                ?: throw InvalidParameterException("read: openInputStream is null.")
        }
    }
}
