package com.garrolor.simplescana.data.threaded

import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

/**
 * Bytes written by one thread and read by another. Reading takes everything written so far and
 * empties the buffer.
 */
class ThreadedBuffer {
    enum class State { BlockedRead, NoData, HasData }

    class ReadResult(val buf: ByteArray, val state: State)

    private val lock = ReentrantLock()
    private val buffer = ByteArrayOutputStream()

    fun write(bytes: ByteArray) {
        lock.lock()
        try {
            buffer.write(bytes)
        } finally {
            lock.unlock()
        }
    }

    /**
     * Gives BlockedRead with no bytes when the buffer could not be locked within timeoutMs.
     */
    fun readAll(timeoutMs: Int): ReadResult {
        if (!lock.tryLock(timeoutMs.toLong(), TimeUnit.MILLISECONDS))
            return ReadResult(ByteArray(0), State.BlockedRead)
        try {
            val buf = buffer.toByteArray()
            buffer.reset()
            return ReadResult(buf, if (buf.isEmpty()) State.NoData else State.HasData)
        } finally {
            lock.unlock()
        }
    }
}
