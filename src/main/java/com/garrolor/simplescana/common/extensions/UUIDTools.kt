/*
 * Converts UUIDs to and from 16 bytes and builds new UUIDs from three values: a start tick fixed
 * once per process, a wrapping counter and the current tick count. The public create delegates to
 * the private creator. The creator reads all three values under one lock. It joins the start tick
 * and counter into the high long and stores the full tick count in the low long. Tick counts are
 * 100-nanosecond units since the .NET epoch.
 */
package com.garrolor.simplescana.common.extensions

import android.util.Log
import com.garrolor.simplescana.common.data.bytes.BytesCv
import java.nio.ByteBuffer
import java.util.UUID
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime

class UUIDTools {
    companion object {
        val empty: UUID = UUID(0, 0)

        /**
         * ByteBuffer writes big-endian, with the high long first, so fromBytes on this output
         * returns an equal UUID.
         */
        fun toBytes(uuid: UUID): ByteArray {
            val asBytes = ByteArray(16)
            val bb = ByteBuffer.wrap(asBytes)
            bb.putLong(uuid.mostSignificantBits)
            bb.putLong(uuid.leastSignificantBits)
            return bb.array()
        }

        /**
         * Reads the first 16 bytes; a shorter array throws BufferUnderflowException and extra
         * bytes are ignored.
         */
        fun fromBytes(bytes: ByteArray): UUID {
            val bb = ByteBuffer.wrap(bytes)
            val high = bb.long
            val low = bb.long
            return UUID(high, low)
        }

        fun create(): UUID = UniqueUUIDCreator.create()

        fun extractLong(uuid: UUID): Long {
            // Clears only the sign bit of the high half, so the result is never negative; a high
            // half of -1 gives Long.MAX_VALUE.
            return uuid.mostSignificantBits and (1L shl 63).inv()
        }
    }

    private class UniqueUUIDCreator {
        companion object {
            /**
             * Lazy, so it is computed on the first create and then shared by every later UUID in
             * the process.
             */
            val startTick: Int by lazy {
                toShortedTicks(toDotNetDateTimeTicks(Instant.now())) }
            val locker = Object()
            // Start of the .NET DateTime tick count (0001-01-01 UTC)
            val dotNetEpoch: Instant =
                ZonedDateTime.of(1, 1, 1, 0, 0, 0, 0, ZoneOffset.UTC).toInstant()
            val currentTick: Long
                get() {
                    return toDotNetDateTimeTicks(Instant.now())
                }
            /**
             * Starts at 0, so the first value handed out is 1; after Int.MAX_VALUE it wraps to 1,
             * never 0 or negative.
             */
            private var _incrementor: Int = 0
            /**
             * The getter changes state, so it must be read under locker, as create does.
             */
            val incrementor: Int
                get() {
                    if (_incrementor < Int.MAX_VALUE)
                        _incrementor++
                    else
                        _incrementor = 1
                    return _incrementor
                }

            fun create(): UUID {
                val localStartTick: Int
                val localCurrentTick: Long
                val localIncrementor: Int
                // One lock over all three reads keeps two threads from getting the same counter
                // value.
                synchronized(locker) {
                    localStartTick = startTick
                    localCurrentTick = currentTick
                    localIncrementor = incrementor
                }
                // The start tick's four bytes followed by the counter's four bytes make the eight
                // bytes read back as the high long.
                val uuidParts = BytesCv.LE.fromInt32(localStartTick) +
                        BytesCv.LE.fromInt32(localIncrementor)
                val result = UUID(BytesCv.LE.toInt64(uuidParts), localCurrentTick)
                Log.d("UniqueUUIDCreator", "create = $result")
                return result
            }

            // Time span in units of 100 nanoseconds
            fun hundredNanosUntil(begin: Instant, end: Instant): Long {
                val seconds = Math.subtractExact(end.epochSecond, begin.epochSecond)
                val nanos = (end.nano - begin.nano).toLong()
                // Exact arithmetic throws ArithmeticException on overflow. From 1.9 s to 3.1 s,
                // seconds is 2, giving 20,000,000, and nanos -800,000,000 / 100 is -8,000,000, so
                // the result is 12,000,000.
                return Math.addExact(Math.multiplyExact(seconds, 10000000L), nanos / 100)
            }

            fun toDotNetDateTimeTicks(i: Instant): Long {
                return hundredNanosUntil(dotNetEpoch, i)
            }

            // Four bytes of the big-endian tick value, starting at byte 2
            fun toShortedTicks(tick: Long): Int {
                val bytes = BytesCv.BE.fromInt64(tick)
                // Bytes 0–1 and 6–7 of the eight are dropped.
                return BytesCv.BE.toInt32(bytes, 2)
            }
        }
    }
}
