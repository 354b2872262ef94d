/*
 * Plays short app sounds by mapping each Sounds value to a raw resource and handing it to a
 * shared, lazily created pool of up to 10 players. A shared LockList named current orders
 * playback: Full and Lazy calls add an entry, poll every 50 ms until no earlier entry remains,
 * then play. The pool's completion callback removes the entry, which is what releases the next
 * waiting call. funDuring runs after playback is started and funDone after it ends, with Full
 * additionally waiting for its own entry to disappear before funDone.
 */
package com.garrolor.simplescana.common.soundPlayer

import android.util.Log
import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.data.LockItem
import com.garrolor.simplescana.common.data.LockList
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SoundPlayer {
    enum class Sync { Full, Lazy, No }
    enum class Sounds {
        None, Bad, Good, Scan, Sound1, Warning, Camshot
    }

    companion object {
        val LOG_TAG = SoundPlayer::class.java.simpleName
        /**
         * Used as the result for Sounds.None; on this value nothing is queued or played and both
         * callbacks run at once on the caller's thread.
         */
        private const val SOUND_NONE = 0

        /**
         * Built on the first play call and then shared by every call, whatever its Sync mode.
         */
        private val pool: MediaPlayerPool by lazy { MediaPlayerPool(maxStreams = 10) }
        /**
         * Shared across all calls: an entry stays here until the pool callback removes it, so any
         * later Full or Lazy call keeps polling behind it.
         */
        val current = LockList("SoundPlayer current")

        /**
         * Plays [sound].
         *
         * Sync.Full and Sync.Lazy queue the sound in [current] and wait until earlier entries are gone
         * before playing; both run funDone once the sound has played. Sync.Full afterwards also
         * waits in the background until its entry is gone. Sync.No plays at once.
         */
        fun play(sound: Sounds, sync: Sync = Sync.Full, funDuring: () -> Unit = {}, funDone: () -> Unit = {}) {
            val localSound: Int =
                when (sound) {
                    Sounds.None -> SOUND_NONE
                    Sounds.Bad -> R.raw.bad
                    Sounds.Good -> R.raw.good
                    Sounds.Scan -> R.raw.scan
                    Sounds.Sound1 -> R.raw.sound1
                    Sounds.Warning-> R.raw.warning
                    Sounds.Camshot -> R.raw.camshot
                }

            if (localSound == SOUND_NONE) {
                funDuring()
                funDone()
            }
            else
                try {
                    Log.d(LOG_TAG, "play $sound $sync")
                    when (sync) {
                        Sync.Full -> {
                            try {
                                // Runs on IO so play returns immediately; the outer catch only
                                // sees errors thrown while launching, not inside the coroutine.
                                CoroutineScope(Dispatchers.IO).launch {
                                    val entry = LockItem("SoundPlayer play full sync")
                                    current.add(entry)
                                    var beforePlayExecutions = 0
                                    // Polls every 50 ms, so three polls mean about 150 ms of
                                    // waiting and a last log of beforePlayExecutions=3.
                                    while (current.getPrevious(entry) != null) {
                                        delay(50)
                                        beforePlayExecutions++
                                        Log.d(
                                            LOG_TAG,
                                            "SoundPlayer play full sync beforePlayExecutions=$beforePlayExecutions"
                                        )
                                    }
                                    pool.playSound(localSound){current.remove(entry)}
                                    // join makes funDuring finish before the wait for completion
                                    // starts.
                                    GlobalScope.launch(Dispatchers.Main) { funDuring() }.join()
                                    // Both nested launches are joined, so funDone below cannot run
                                    // before the entry has been removed.
                                    GlobalScope.launch(Dispatchers.Main) { CoroutineScope(Dispatchers.IO).launch {
                                        var waitDoneExecutions = 0
                                        // Polls until the pool callback has removed the entry, that
                                        // is until the sound has played.
                                        while (current.contains(entry)) {
                                            delay(50)
                                            waitDoneExecutions++
                                            Log.d(
                                                LOG_TAG,
                                                "SoundPlayer play full sync waitDoneExecutions=$waitDoneExecutions"
                                            )
                                        }
                                    }.join() }.join()
                                    // Not joined; funDone is posted to Main and the IO coroutine
                                    // ends.
                                    GlobalScope.launch(Dispatchers.Main) { funDone() }
                                }
                            }
                            catch (e: Exception) {
                                e.printStackTrace()
                                throw e
                            }
                        }

                        Sync.Lazy -> {
                            try {
                                CoroutineScope(Dispatchers.IO).launch {
                                    val entry = LockItem("SoundPlayer play lazy")
                                    current.add(entry)
                                    // wait until earlier sounds are finished
                                    var beforePlayExecutions = 0
                                    while (current.getPrevious(entry) != null) {
                                        delay(50)
                                        beforePlayExecutions++
                                        Log.d(
                                            LOG_TAG,
                                            "SoundPlayer play lazy beforePlayExecutions=$beforePlayExecutions"
                                        )
                                    }
                                    // funDone runs once playback completes, as for Sync.No.
                                    pool.playSound(localSound){
                                        current.remove(entry)
                                        GlobalScope.launch(Dispatchers.Main) { funDone() }
                                    }
                                    // Unlike Full, the coroutine ends after funDuring without
                                    // waiting for playback to finish.
                                    GlobalScope.launch(Dispatchers.Main) { funDuring() }.join()
                                }
                            }  catch (e: Exception) {
                                e.printStackTrace()
                                throw e
                            }
                        }

                        Sync.No -> {
                            // Still queued, so later Full and Lazy calls wait for this sound,
                            // though this call itself waits for nothing already queued.
                            val entry = LockItem("SoundPlayer play no sync")
                            current.add(entry)
                            pool.playSound(localSound) {
                                // Runs before the entry is removed, so sounds queued behind this
                                // one start only after funDone returns.
                                funDone()
                                current.remove(entry)
                            }
                            // Runs synchronously on the caller's thread right after playback is
                            // requested.
                            funDuring()
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
        }
    }
}
