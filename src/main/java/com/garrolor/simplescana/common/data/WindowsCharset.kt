/*
 * Converts between strings and windows-1252 bytes through BytesCv, loading the charset once on
 * first use. If the platform lacks it, every call to getCharset, fromString or toString throws
 * UnsupportedCharsetException, because a failed lazy initializer runs again on the next access.
 */
package com.garrolor.simplescana.common.data

import android.util.Log

import com.garrolor.simplescana.common.data.bytes.BytesCv

import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException

class WindowsCharset
{
    companion object
    {
        fun  printAllAvailabelCharsets()
        {
            val charsetsMap = Charset.availableCharsets()
            for (charset in charsetsMap.values)
            {
                // Logs the alias set of each charset the runtime offers, which leaves out the
                // canonical names.
                Log.d("WindowsCharset", charset.aliases().toString())
            }
        }

        // Loads windows-1252, and throws UnsupportedCharsetException when the platform lacks it.
        private fun loadWindowsCharset():Charset
        {
            if (!Charset.isSupported(windowsCharsetName)) {
                throw UnsupportedCharsetException(windowsCharsetName)
            }
            return Charset.forName(windowsCharsetName)
        }

        val windowsCharsetName: String = "windows-1252"

        // The lazy block runs only after windowsCharsetName is set, so loadWindowsCharset sees the
        // name even though the name is declared below that function.
        private val windowsCharset by lazy { loadWindowsCharset() }

        fun getCharset():Charset
        {
            return windowsCharset;
        }

        fun fromString(text: String): ByteArray
        {
            return BytesCv.fromString(text, getCharset())
        }

        fun toString(data: ByteArray):String
        {
            return BytesCv.toString(data, getCharset());
        }
    }
}
