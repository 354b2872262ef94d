// Stand-in for the device's media provider (authority MediaStore.AUTHORITY = "media"), which Robolectric does not serve.
package mediaprovider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException

/**
 * Keeps the rows the app inserts into MediaStore.Files, Downloads and Images (content://media/<volume>/file,
 * .../downloads, .../images/media) and their contents as plain files under [root]/<RELATIVE_PATH>/<DISPLAY_NAME>,
 * by default the external storage folder, so a test can read a written file back. A query on Files sees every
 * row, Downloads and Images only their own. Selections are "column = ?" terms joined by AND.
 * In tests: Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY).
 */
class MediaStoreProvider : ContentProvider() {
    private class Row(val id: Long, val collection: String, val values: ContentValues)

    private val rows = mutableListOf<Row>()
    private var nextId = 1L
    var root: File = Environment.getExternalStorageDirectory()

    override fun onCreate(): Boolean = true

    /** "file", "downloads" or "images" from content://media/<volume>/<collection>[/media][/<id>]. */
    private fun collection(uri: Uri): String = uri.pathSegments[1]

    private fun idOf(uri: Uri): Long? = uri.lastPathSegment?.toLongOrNull()

    private fun collectionUri(uri: Uri): Uri =
        if (idOf(uri) != null) uri.buildUpon().path(uri.pathSegments.dropLast(1).joinToString("/", "/")).build() else uri

    fun fileOf(values: ContentValues): File =
        File(File(root, values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) ?: ""),
            values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "")

    private fun value(row: Row, column: String): Any? = when (column) {
        MediaStore.MediaColumns._ID -> row.id
        MediaStore.MediaColumns.DATA -> fileOf(row.values).absolutePath
        MediaStore.MediaColumns.SIZE -> fileOf(row.values).length()
        else -> row.values.get(column)
    }

    private fun select(uri: Uri, selection: String?, args: Array<out String>?): List<Row> {
        val collection = collection(uri)
        val id = idOf(uri)
        val terms = selection?.split(Regex("\\s+AND\\s+", RegexOption.IGNORE_CASE))?.map { it.substringBefore("=").trim() } ?: emptyList()
        return rows.filter { row ->
            (collection == "file" || row.collection == collection) && (id == null || row.id == id) &&
                terms.withIndex().all { (i, column) -> value(row, column)?.toString() == args?.getOrNull(i) }
        }
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val found = select(uri, selection, selectionArgs)
        val columns = projection ?: (listOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA) +
            found.flatMap { it.values.keySet() }).distinct().toTypedArray()
        val sortColumn = sortOrder?.substringBefore(" ")
        val sorted = if (sortColumn == null) found else found.sortedBy { value(it, sortColumn)?.toString() }
        val cursor = MatrixCursor(columns)
        (if (sortOrder?.endsWith("DESC", true) == true) sorted.reversed() else sorted)
            .forEach { row -> cursor.addRow(columns.map { value(row, it) }) }
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val stored = ContentValues(values ?: ContentValues())
        // like the media provider, a name already taken in the folder gets " (n)" before its extension
        val name = stored.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "$nextId"
        var n = 0
        while (fileOf(stored).exists() || rows.any { fileOf(it.values) == fileOf(stored) }) {
            n++
            stored.put(MediaStore.MediaColumns.DISPLAY_NAME,
                if (name.contains('.')) "${name.substringBeforeLast('.')} ($n).${name.substringAfterLast('.')}" else "$name ($n)")
        }
        val row = Row(nextId++, collection(uri), stored)
        rows += row
        return ContentUris.withAppendedId(collectionUri(uri), row.id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val found = select(uri, selection, selectionArgs)
        found.forEach { row ->
            val old = fileOf(row.values)
            row.values.putAll(values ?: ContentValues())
            if (old.exists() && old != fileOf(row.values)) {
                fileOf(row.values).parentFile?.mkdirs()
                old.renameTo(fileOf(row.values))
            }
        }
        return found.size
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val found = select(uri, selection, selectionArgs)
        found.forEach { fileOf(it.values).delete() }
        rows.removeAll(found)
        return found.size
    }

    override fun getType(uri: Uri): String? =
        idOf(uri)?.let { id -> rows.find { it.id == id }?.values?.getAsString(MediaStore.MediaColumns.MIME_TYPE) }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val row = select(uri, null, null).singleOrNull() ?: throw FileNotFoundException(uri.toString())
        val file = fileOf(row.values)
        file.parentFile?.mkdirs()
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }
}
