/*
 * Plays raw sound resources on a fixed set of MediaPlayer items that are created up front, so at
 * most maxStreams sounds play at once. playSound takes a free item, attaches a one-shot done
 * listener, sets the data source and prepares it asynchronously. Preparation starts playback.
 * Completion fires the item's done event, then resets the item and returns it to the free list.
 * When no item is free, the sound is skipped and funDone runs at once.
 */
package com.garrolor.simplescana.common.soundPlayer

import android.content.Context
import com.garrolor.simplescana.common.data.GenericEvent
import com.garrolor.simplescana.data.App

class MediaPlayerPool(
    context: Context = App.languages.file.context,
    maxStreams: Int
) {
    private val context = context.applicationContext
    private val pool = mutableListOf<MediaPlayerPoolItem>()
    private val inUse = mutableListOf<MediaPlayerPoolItem>()

    init {
        // A negative count leaves the pool empty, so every playSound call just calls funDone.
        if (maxStreams >= 0) {
            for (i in 0 until maxStreams) {
                pool += buildItem()
            }
        }
    }

    private fun buildItem() = MediaPlayerPoolItem().apply {
        player.setOnPreparedListener {
            player.start()
        }
        player.setOnCompletionListener {
            // The done listeners run before the player is reset and returned to the free list.
            doneEvent.trigger(this)
            recycleItem(this)
        }
    }

    @Synchronized
    private fun requestPlayer(): MediaPlayerPoolItem? {
        return if (pool.isNotEmpty()) {
            pool.removeAt(0).also {
                inUse += it
            }
        } else null
    }

    @Synchronized
    internal fun recycleItem(item: MediaPlayerPoolItem) {
        item.player.reset()
        inUse -= item
        pool += item
    }

    fun playSound(rawResId: Int, funDone: () -> Unit) {
        val load = context.resources.openRawResourceFd(rawResId)
        if (load == null) {
            funDone()
            return
        }
        val item = requestPlayer()
        if (item == null){
            // no more available streams
            load.close()
            funDone()
            return
        }
        item.doneEvent.addListener(
            MediaPlayerPoolItemDoneListener(funDone)
        )
        item.player.setDataSource(load.fileDescriptor, load.startOffset, load.declaredLength)
        // The player keeps its own copy of the descriptor.
        load.close()
        item.player.prepareAsync()

    }

    class MediaPlayerPoolItemDoneListener(
        val funDone: () -> Unit,
    ) : MediaPlayerPoolItem.DoneEvent.Listener {
        override fun onTrigger(
            listener: GenericEvent.Listener<MediaPlayerPoolItem, Unit>,
            data: MediaPlayerPoolItem
        ) {
            // The listener removes itself first, so it does not fire again when this item is
            // reused.
            data.doneEvent.removeListener(listener)
            funDone()
        }

    }
}
