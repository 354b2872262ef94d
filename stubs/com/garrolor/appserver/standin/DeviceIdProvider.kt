// Stand-in for the AppServer app's device-id ContentProvider (authority DisContract.PROVIDER_NAME), which
// another app on the device serves: it answers the app's query with one row, the device id and the answer
// to the query's key. Not part of the app; register it where a device has the AppServer installed.
package com.garrolor.appserver.standin

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.garrolor.appserver.dis.DisColumns
import com.garrolor.appserver.dis.DisContract
import com.garrolor.appserver.dis.DisKey

class DeviceIdProvider : ContentProvider() {
    companion object {
        /** The id this device's AppServer hands out. */
        var deviceId = "STANDIN-DEVICE"
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        MatrixCursor(DisColumns.allNames.toTypedArray()).apply {
            addRow(arrayOf(deviceId, DisKey.fromText(selection ?: "").x.toString()))
        }

    override fun getType(uri: Uri) = DisContract.CONTENT_LIST
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
