/*
 * Wraps an Android Spinner and its ArrayAdapter so that user selections reach a callback, while
 * selections made during setup, refills or other locked work are suppressed. init must run first:
 * it stores the spinner, adapter and callback, queues a one-time skip entry in the shared lock and
 * installs the selection listener. refill, select and selectData each run inside a lock scope.
 * select and selectData also set a flag that the listener passes to the callback, telling it the
 * change came from code rather than the user.
 */
package com.garrolor.simplescana.adapters.spinneradapters

import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.garrolor.simplescana.adapters.AdapterItem
import com.garrolor.simplescana.adapters.FunSelectedInterface
import com.garrolor.simplescana.common.data.LockItem
import com.garrolor.simplescana.common.data.LockList
import com.garrolor.simplescana.common.extensions.castToAnything
import com.garrolor.simplescana.common.extensions.castToAnythingNullable
import com.garrolor.simplescana.common.extensions.getFullmessage

class SpinnerHandler<TAdapter : ArrayAdapter<AdapterItem<TItem>>, TItem>(
) {

    companion object {
        /**
         * Tag of the lock entry that init adds so that the first selection event after attaching
         * the adapter is not forwarded.
         */
        const val SPINNER_SKIP_AFTER_INITIALIZING = "<SPINNER_SKIP_AFTER_INITIALIZING>"
    }

    var spinner: Spinner? = null
    var adapter: TAdapter? = null
    /**
     * Receives the position, the item and whether the selection was made programmatically; it
     * stays null until init sets it.
     */
    private var funSelected: ((Int, AdapterItem<TItem>, Boolean) -> Unit)? = null
    /**
     * Shared by init, refill, select and selectData through scope, and checked by the listener,
     * which skips events while it is locked.
     */
    val lock = LockList("SpinnerHandler")

    fun init(
        spinner: Spinner,
        adapter: TAdapter,
        funSelected: (Int, AdapterItem<TItem>, Boolean) -> Unit = ::funSelectedDefault,
    ) {
        this.spinner = spinner
        this.funSelected = funSelected
        //don't call the funSelected for the initialisation selection
        lock.add(LockItem("SpinnerHandler init skipper", SPINNER_SKIP_AFTER_INITIALIZING, false))
        lock.scope("SpinnerHandler init scope") {

            this.adapter = adapter

            // Gives the adapter a way to look up the spinner's current selection as a nullable
            // AdapterItem.
            castToAnything<FunSelectedInterface<AdapterItem<TItem>?>>(adapter).funSelected = {
                castToAnythingNullable<AdapterItem<TItem>>(spinner.selectedItem)
            }
            spinner.adapter = adapter
            // Runs only once, because it removes itself after the first layout pass, when the
            // spinner height is known.
            spinner.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
//move dropdown down to be below the spinner
                override fun onGlobalLayout() {
                    spinner.dropDownVerticalOffset = spinner.dropDownVerticalOffset + spinner.height

                    spinner.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    adapter.notifyDataSetChanged()
                }
            })

            try {
                // Created here because it needs this handler; a failure is only logged and leaves
                // the spinner without this listener.
                spinnerOnItemSelectedListener = SpinnerOnItemSelectedListener(this)
                spinner.onItemSelectedListener = spinnerOnItemSelectedListener!!
            } catch (e: Exception) {
                Log.d("here2", e.getFullmessage())
            }

        }
    }

    var spinnerOnItemSelectedListener: SpinnerOnItemSelectedListener<TAdapter, TItem>? = null

    /**
     * Set by select and selectData just before setSelection, then read and reset by the next
     * onItemSelected, so it applies to a single event.
     */
    private var isSelectedProgramatically = false
    class SpinnerOnItemSelectedListener<TAdapter : ArrayAdapter<AdapterItem<TItem>>, TItem>(val handler: SpinnerHandler<TAdapter, TItem>) :
        AdapterView.OnItemSelectedListener {

        override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
            try {
                // Reset before the skip checks so that a skipped event still clears the flag.
                val isSelectedProgramatically = handler.isSelectedProgramatically
                handler.isSelectedProgramatically = false
                // The infix or evaluates both sides, so the skip entry is removed by whichever
                // event first finds it. An event is forwarded only when no entry was removed and
                // the lock is free.
                if (
                //If SPINNER_SKIP_AFTER_INITIALIZING is set => Skip here (called after initialisation)
                    handler.lock.remove { it.tag == SPINNER_SKIP_AFTER_INITIALIZING }
                    or
                    //else => if the lock is locked => Skip here
                    handler.lock.isLocked()
                ) {
                } else {
                    // When no adapter is set or getItem returns null, the callback is not called.
                    handler.adapter?.getItem(position)?.let { item ->
                        handler.funSelected?.invoke(position, item, isSelectedProgramatically)
                    }
                }
            } catch (e: Exception) {
                Log.d("here1", e.getFullmessage())
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }

    /**
     * Replaces the adapter contents with a leading entry whose value is null, followed by one
     * entry per record. For example, records [a, b] give [null, a, b], with a at position 1, and
     * an empty list leaves only the null entry. Does nothing before init.
     */
    fun refill(records: List<TItem>) {
        lock.scope("SpinnerHandler refill") {
            adapter?.let {
                val items = mutableListOf<AdapterItem<TItem?>>()
                items.add(AdapterItem<TItem?>(null))
           for (r in records) {
                items.add(AdapterItem(r))
            }

                it.clear()
                // The list holds AdapterItem<TItem?> because of the null entry, so it is cast to
                // the adapter's element type.
                @Suppress("UNCHECKED_CAST")
                it.addAll(items as Collection<AdapterItem<TItem>>)
            }
        }
    }

    var isEnabled: Boolean
        get() {
            // Reports false when no spinner has been set.
            return spinner?.isEnabled ?: false
        }
        set(value) {
            spinner?.isEnabled = value
            // Makes the adapter rebuild its views under the new enabled state.
            adapter?.notifyDataSetChanged()
        }

    /** get text and attributes of the currently selected item in the spinner*/
    val selected: AdapterItem<TItem>?
        get() {
            // Null when no spinner is set or nothing is selected.
            return spinner?.selectedItem?.let {
                castToAnything<AdapterItem<TItem>>(it)

            }
        }

    val selectedData: TItem?
        get() {
            // Also null for the leading entry added by refill.
            return selected?.value
        }


    /**
     * Selects the first matching position; if nothing matches, the selection and flag stay
     * unchanged. The flag is set only when the position changes, since only a change raises the
     * selection event that clears it.
     */
    fun select(funMatches: (AdapterItem<TItem>) -> Boolean) {
        lock.scope("SpinnerHandler select") {
            //first set the flag, then the selection. Selection leads to a call to onItemSelected()

            spinner?.let { spinner ->
                (0 until spinner.adapter.count).forEach { position ->
                    val item = castToAnythingNullable<AdapterItem<TItem>>(spinner.adapter.getItem(position))
                    if (item != null && funMatches(item)) {
                        isSelectedProgramatically = position != spinner.selectedItemPosition
                        spinner.setSelection(position)
                        // Leaves the scope at the first match, so later matches are ignored.
                        return@scope
                    }
                }
            }
        }
    }

    /**
     * Works like select but matches on the item's value, which is null for refill's leading entry.
     * Returns true whenever a match was found, even if the position did not change.
     */
    fun selectData(funMatches: (TItem) -> Boolean): Boolean {
        var result = false
        lock.scope("SpinnerHandler selectData") {
            spinner?.let { spinner ->
                (0 until spinner.adapter.count).forEach { position ->
                    val item = castToAnythingNullable<AdapterItem<TItem>>(spinner.adapter.getItem(position))

                    if (item != null && funMatches(item.value)) {
                        isSelectedProgramatically = position != spinner.selectedItemPosition
                        result = true
                        spinner.setSelection(position)
                        return@scope
                    }
                }
            }
        }
        return result
    }

    /**
     * Default callback that ignores every selection.
     */
    private fun funSelectedDefault(position: Int, item: AdapterItem<TItem>, isSelectedProgramatically: Boolean) {
    }
}
