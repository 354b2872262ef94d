/*
 * Defines the provider authority, content URI and MIME types for one provider path, and builds a
 * UriMatcher that tells a list request from an item request.
 */
package com.garrolor.appserver.dis

import android.content.UriMatcher
import android.net.Uri

class DisContract {
    companion object {
        const val PROVIDER_NAME = "com.garrolor.appserver.provider"
        const val FUNCTION = "id"
        const val CONTENT_URL = "content://$PROVIDER_NAME/$FUNCTION"

        val CONTENT_URI: Uri = Uri.parse(CONTENT_URL)
        const val CONTENT_LIST = "vnd.android.cursor.dir/vnd.$PROVIDER_NAME"
        const val CONTENT_ITEM = "vnd.android.cursor.item/vnd.$PROVIDER_NAME"

        fun createUriMatcher() = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(PROVIDER_NAME, FUNCTION, CODE_LIST)
            // The * matches any single path segment, so id/anything gives CODE_ITEM; any other URI
            // gives NO_MATCH.
            addURI(PROVIDER_NAME, "$FUNCTION/*", CODE_ITEM)
        }

        const val CODE_LIST = 1
        const val CODE_ITEM = 2
    }
}
