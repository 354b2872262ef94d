/*
 * Pairs a MediaPlayer with an event that the pool fires when the item's playback completes. The
 * nested Listener names that event's listener type for implementers.
 */
package com.garrolor.simplescana.common.soundPlayer

import android.media.MediaPlayer
import com.garrolor.simplescana.common.data.GenericEvent

class MediaPlayerPoolItem(
    val player: MediaPlayer = MediaPlayer()
) {
    val doneEvent = DoneEvent()
    class DoneEvent : GenericEvent<MediaPlayerPoolItem, Unit>(){
        interface Listener : GenericEvent.Listener<MediaPlayerPoolItem, Unit>
    }
}
