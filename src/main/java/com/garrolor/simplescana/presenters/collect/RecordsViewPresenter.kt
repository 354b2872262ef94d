/*
 * Drives a recycler list of collected records. initialize stores the views and window handler,
 * binds the adapter handler to the activity and recycler, and wires the touch, delete and
 * adapter-event listeners. Until initialize has run, deleteRecord, fill and updateRecyclerHasData
 * return without doing anything, and the non-null getters throw. fill builds one adapter record
 * per entry of App.collection.records from the configured record fields, then refills the adapter
 * under a progress wait and scrolls to the end. Deleting asks for confirmation and then removes
 * the record from both the collection store and the adapter, while adapter change events keep the
 * no-records panel in sync.
 */
package com.garrolor.simplescana.presenters.collect

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.common.ToastMessages
import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.adapters.AdapterItem
import com.garrolor.simplescana.adapters.OnItemClickListener
import com.garrolor.simplescana.adapters.viewadapters.collect.RecordsViewAdapter
import com.garrolor.simplescana.common.data.ProgressBarWait
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.extensions.updateHasData
import com.garrolor.simplescana.common.soundPlayer.SoundPlayer
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.Strings
import com.garrolor.simplescana.data.collection.CollectionRecordRecord
import com.garrolor.simplescana.data.config.collection.FieldsRecord
import com.garrolor.simplescana.data.json.JsonTable

class RecordsViewPresenter {

	var nullableActivity: Activity? = null
	val activity get() = nullableActivity!!

	var nullableRecycler: RecyclerView? = null
	val recycler get() = nullableRecycler!!

	var nullableLayoutNoRecords: ConstraintLayout? = null
	val layoutNoRecords get() = nullableLayoutNoRecords!!

	var nullableLabelNoRecords: TextView? = null
	val labelNoRecords get() = nullableLabelNoRecords!!

	var nullableWindowHandler: WindowHandler? = null
	val windowHandler get() = nullableWindowHandler!!

	val handler = RecordsViewAdapter.handlerFactory()
	/**
	 * Set only after the handler is bound, so the guarded methods never reach an unbound adapter.
	 */
	var initialized = false

	fun initialize(
		activity_: Activity,
		recycler_: RecyclerView,
		layoutNoRecords_: ConstraintLayout,
		labelNoRecords_: TextView,
		windowHandler_: WindowHandler
	)
	{
		nullableActivity = activity_
		nullableRecycler = recycler_
		nullableLayoutNoRecords = layoutNoRecords_
		nullableLabelNoRecords = labelNoRecords_
		nullableWindowHandler = windowHandler_

		handler.init(this.activity, this.recycler)

		initialized = true

		// On a down touch the keyboard hides and focus moves to the recycler, an up touch is
		// forwarded as a click, and the return of false leaves other actions unconsumed.
		labelNoRecords.setOnTouchListener(object : View.OnTouchListener {
			override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
				when (motionEvent.action) {
					MotionEvent.ACTION_DOWN -> {
						windowHandler.keyboard.hide()
						recycler.requestFocus()
					}
					MotionEvent.ACTION_UP -> return view.performClick()
				}
				return false
			}
		})

		handler.adapter.setOnItemDeleteClickListener(object : OnItemClickListener {
			override fun onClick(adapterPosition: Int) {
				val recordViewItem = handler.adapter.getItemAtViewPosition(adapterPosition)

				// The view position is turned into an item and then into its index in the full
				// list, which is the form deleteRecord expects once the dialog is confirmed.
				val recordIndex = handler.adapter.all.indexOf(recordViewItem)

				ToastMessages.dialog(
					windowHandler,
					SoundPlayer.Sounds.Warning,
					ToastMessages.DialogStyle.Warning,
					Globals.getString(R.string.collect_view_dialogDeleteCurrentProgram),
					mutableListOf(ToastMessages.DialogButton.Ok, ToastMessages.DialogButton.Cancel)
				) {
					when (it) {
						ToastMessages.DialogButton.Ok -> {
							deleteRecord(recordIndex)
							ToastMessages.saved(windowHandler)
						}
						else -> {}
					}
				}
			}
		})

		handler.adapter.changedEvent.listenPermanent{ updateRecyclerHasData()	}

		// Shows the full text of an oversized value in an info dialog that plays no sound.
		handler.adapter.valueoversizeClickEvent.listenPermanent {
			ToastMessages.dialog(windowHandler, SoundPlayer.Sounds.None, ToastMessages.DialogStyle.Info, it.text.toString()) {}
		}
	}

	private fun deleteRecord(recordIndex: Int) {
		if(!initialized)
			return

		val recordViewItem = handler.adapter.all[recordIndex]

		// An item whose value is null is removed only from the adapter and leaves the stored
		// collection unchanged.
		recordViewItem.value?.let { App.collection.removeAndWrite(it.collected) }
		handler.adapter.actions.remove(recordViewItem)
	}

	fun fill() {
		if (!initialized)
			return

		ProgressBarWait(activity).scope{
			val recordBuilder = ViewRecordBuilder(App.config.fields.record)

			val viewRecords = mutableListOf<RecordsViewAdapter.Record>()
			for (collectedRecord in App.collection.records)
				viewRecords.add(recordBuilder.newViewRecord(collectedRecord))

			App.config.connection

			handler.adapter.topPosition = RecordsViewAdapter.TopPosition.IsFirstRecord
			fill(viewRecords)
			// Scrolls to the last adapter position once the list has been refilled.
			recycler.scrollToPosition(handler.adapter.itemCount - 1)
		}
	}

	fun fill(list: Collection<RecordsViewAdapter.Record>)
	{
		if (!initialized)
			return

		ProgressBarWait(activity).scope{ handler.refill(AdapterItem.toMutableList(list)) }
	}

	private fun updateRecyclerHasData() {
		if (!initialized)
			return

		recycler.updateHasData(
			{ message ->
				if (handler.adapter.itemCount < 1)
					labelNoRecords.text = Strings[R.string.common_view_labelNoRecords]
				else
					labelNoRecords.text = message
			},
			{ visibility -> layoutNoRecords.visibility = visibility }
		)
	}

	private class ViewRecordBuilder(val config: FieldsRecord) {
		fun newViewRecord(collected: CollectionRecordRecord): RecordsViewAdapter.Record {
			return RecordsViewAdapter.Record(config, collected)
		}

	}
}
