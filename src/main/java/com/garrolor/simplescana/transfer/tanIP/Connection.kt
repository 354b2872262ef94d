/*
 * Wraps a socket for text exchange. Outgoing text is encoded with WindowsCharset and written
 * directly, while incoming bytes move in two steps. receive copies whatever the socket has
 * available into a ThreadedBuffer without blocking, and getReceived drains that buffer and decodes
 * it. incoming waits for data by polling, so calling it before receive, as Communicator does,
 * turns an idle peer into a TimeoutException instead of an empty read.
 */
package com.garrolor.simplescana.transfer.tanIP

import android.util.Log
import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.data.WindowsCharset
import com.garrolor.simplescana.common.data.bytes.BytesCv
import com.garrolor.simplescana.data.Strings
import com.garrolor.simplescana.data.threaded.ThreadedBuffer
import java.net.Socket
import java.util.concurrent.TimeoutException
import kotlin.math.min

class Connection(val socket: Socket) {

    companion object {
        const val TAG = "Connection"
    }

    /**
     * Holds bytes between receive and getReceived.
     */
    val received = ThreadedBuffer()

    fun send(text: String) {
        val bytes = WindowsCharset.fromString(text)
        Log.d(TAG,"send text = $text")
        Log.d(TAG,"send bytes = ${BytesCv.toHexString(bytes, " ")}")
        socket.getOutputStream().write(bytes)
    }

    private fun getReceivedBytes(): ByteArray {
        val readResult = received.readAll(10)
        Log.d(TAG,"getReceivedBytes buf = ${BytesCv.toHexString(readResult.buf, " ")}")
        Log.d(TAG,"getReceivedBytes state = ${readResult.state}")
        // A blocked read becomes IllegalArgumentException; NoData returns the buffer as it is,
        // which may be empty.
        when (readResult.state) {
            ThreadedBuffer.State.BlockedRead -> {
                throw IllegalArgumentException(Strings.get(R.string.transfer_tanIP_blockedReadException))
            }
            ThreadedBuffer.State.NoData -> {
                return readResult.buf
            }
            ThreadedBuffer.State.HasData -> {
                return readResult.buf
            }
        }
    }

    fun getReceived(): String {
        val bytes = getReceivedBytes()
        val text = WindowsCharset.toString(bytes)
        Log.d(TAG,"getReceived text = $text")
        Log.d(TAG,"getReceived bytes = ${BytesCv.toHexString(bytes, " ")}")
        return text
    }

    fun receive(): Boolean {
        Log.d(TAG,"receive called")
        // Reading only the available count keeps read from blocking; zero available gives an empty
        // array and a false result.
        val available = socket.getInputStream().available()
        Log.d(TAG,"receive available = $available")
        var bytes = ByteArray(available) {0}
        val readResult = socket.getInputStream().read(bytes,0,available)
        Log.d(TAG,"receive readResult = $readResult")
        // read may return fewer bytes than were available, so the array is cut to the count read.
        if (available != readResult) {
            bytes = bytes.copyOf(readResult)
            Log.d(TAG,"receive truncated to  ${bytes.size}")
        }
        Log.d(TAG,"receive bytes = ${BytesCv.toHexString(bytes, " ")}")
        if (bytes.isEmpty()) {
            Log.d(TAG,"receive result = false")
            return false
        } else {
            Log.d(TAG,"receive result = true")
            received.write(bytes)
            return true
        }
    }

    fun ifIncoming(timeoutMsec: Int): Boolean {
        Log.d(TAG,"ifIncoming called")
        var remainingTimeout = timeoutMsec
        var available: Int
        // Polls every 50 ms. For example, timeoutMsec 120 checks, sleeps 50 (70 left), checks,
        // sleeps 20, checks, then stops at -30, giving three checks and 70 ms of sleep. Any
        // timeout up to 50 gets one check and no sleep.
        val checkPeriod = 50
        do {
            available = socket.getInputStream().available()
            if (available > 0) {
                Log.d(TAG,"ifIncoming result = true, available = $available")
                return true
            }
            remainingTimeout -= checkPeriod
            val sleepPeriod = min(checkPeriod, remainingTimeout)
            if (sleepPeriod < 1) {
                Log.d(TAG,"ifIncoming result = false")
                return false
            }
            Thread.sleep(sleepPeriod.toLong())
        } while (true)
    }

    fun incoming(timeoutMsec: Int) {
        if (!ifIncoming(timeoutMsec)) {
            throw TimeoutException(Strings.get(R.string.transfer_tanIP_timeoutIncoming))
        }
    }
} /*Class End*/
