/*
 * Queries the provider with a fresh random DisKey as the selection text, and accepts the returned
 * id only if that row's answer matches the key's x; each outcome, exceptions included, becomes a
 * DisRetrieve with a success flag and an error code.
 */
package com.garrolor.appserver.dis

import android.content.Context
import com.garrolor.appserver.dis.DisContract.Companion.CONTENT_URI
import com.garrolor.appserver.dis.DisRetrieve.ErrorCode.*

class DisRetrieve(
    val success:Boolean = false,
    val deviceId:String = "",
    val errorCode: ErrorCode = ErrorCode.UNHANDLED_EXCEPTION,
    val unhandledMessage:String = ""
) {
    enum class ErrorCode { UNHANDLED_EXCEPTION,SERVICE_NOT_AVAILABLE,WRONG_ANSWER,NO_RECORDS }

    companion object {
        fun execute(context:Context):DisRetrieve {
            return try {
                val key = DisKey.createRandom()

                // A null cursor is reported as SERVICE_NOT_AVAILABLE; use closes a non-null cursor
                // once the branch has run.
                context.contentResolver.query(CONTENT_URI,null,key.asText(),null,null)?.use {
                    if (it.moveToFirst()) {
                        val id = it.getString(it.getColumnIndex(DisColumns.ID))
                        val answer = it.getString(it.getColumnIndex(DisColumns.ANSWER))

                        // Only the first row is read, and its answer is compared as text with the
                        // key's x.
                        if (key.isValid(answer)) DisRetrieve(true, id)
                        else DisRetrieve(false, "", WRONG_ANSWER, "")
                    } else {
                        DisRetrieve(false, "", NO_RECORDS)
                    }
                } ?: DisRetrieve(false,"", SERVICE_NOT_AVAILABLE)
            } catch (e:Exception) {
                DisRetrieve(false, "", UNHANDLED_EXCEPTION, e.message ?: "")
            }
        }
    }
}
