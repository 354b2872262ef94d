/*
 * Shows one labelled switch and reports changes to it through callbacks and shared events.
 * newInstance stores the title, the starting value and the two callbacks, and subscribes to the
 * two observables. checkEvent pushes a value into the switch from outside. saveEvent hands the
 * switch's current state to the save callback, but only if it differs from the starting value.
 * Both listeners reach the switch through requireView, so those events must fire only while this
 * fragment's view exists.
 */
package com.garrolor.simplescana.activities.settings.common.symbology

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.activities.common.WindowHandlerInterface
import com.garrolor.simplescana.common.data.EventHandler

class SymbologySwitchFragment : Fragment() {

	private var mSaveEvent: EventHandler.Observable<Unit, Unit>? = null
	private var mCheckEvent: EventHandler.Observable<Boolean, Unit>? = null
	private var mChecked = false
	private var mCheckAction: ((newValue: Boolean) -> Unit)? = null
	private var mSaveAction: ((newValue: Boolean) -> Unit)? = null
	private var mText = ""

	/**
	 * If mSaveEvent was never set, this returns the observable of a new Trigger that is not
	 * stored, so each read gets a different one.
	 */
	val saveEvent: EventHandler.Observable<Unit, Unit>
		get() = mSaveEvent ?: EventHandler.Trigger<Unit, Unit>().observable

	val checkEvent: EventHandler.Observable<Boolean, Unit>?
		get() = mCheckEvent

	val text: String
		get() = mText

	val checked: Boolean
		get() = mChecked

	val checkAction: ((newValue: Boolean) -> Unit)?
		get() = mCheckAction

	private fun saveActionMethod(value: Boolean) {
		mSaveAction?.invoke(value)
	}

	/**
	 * Callers always get a non-null function; when no save callback was given, calling it does
	 * nothing.
	 */
	val saveAction: (newValue: Boolean) -> Unit
		get() = ::saveActionMethod

	val windowHandler: WindowHandler
		get() = (activity as WindowHandlerInterface).windowHandler

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.symbology_switch_fragment, container, false)
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// onActivityCreated runs after onCreateView, so the inflated switch is already there to
		// receive the title and starting state.
		requireView().findViewById<SwitchCompat>(R.id.switchValue).text = text
		requireView().findViewById<SwitchCompat>(R.id.switchValue).isChecked = checked
		// The listener is attached after isChecked is set, so setting the starting value does not
		// call checkAction.
		requireView().findViewById<SwitchCompat>(R.id.switchValue).setOnCheckedChangeListener { _, isChecked ->
			checkAction?.invoke(isChecked)
		}
	}

	companion object {

		@JvmStatic
		fun newInstance(
			saveEvent: EventHandler.Observable<Unit, Unit>,
			checkEvent: EventHandler.Observable<Boolean, Unit>?,
			title: String,
			value: Boolean,
			checkAction: ((newValue: Boolean) -> Unit)? = null,
			onEnabledChanged: ((newValue: Boolean) -> Unit)
		): SymbologySwitchFragment {
			return SymbologySwitchFragment().apply {
				mSaveEvent = saveEvent
				mCheckEvent = checkEvent
				mText = title
				mChecked = value
				mCheckAction = checkAction
				mSaveAction = onEnabledChanged
				// requireView throws IllegalStateException if this event fires before the view is
				// created or after it is destroyed.
				checkEvent?.listenPermanent {
					requireView().findViewById<SwitchCompat>(R.id.switchValue).isChecked = it
				}
				// Saves only when the switch differs from the initial value
				saveEvent.listenPermanent {
					// For example, with a starting value of true: if the switch is still on,
					// nothing is saved; if it was turned off, saveAction(false) runs.
					if (checked == requireView().findViewById<SwitchCompat>(R.id.switchValue).isChecked)
						return@listenPermanent
					saveAction(
						requireView().findViewById<SwitchCompat>(R.id.switchValue).isChecked
					)
				}
			}
		}
	}
}
