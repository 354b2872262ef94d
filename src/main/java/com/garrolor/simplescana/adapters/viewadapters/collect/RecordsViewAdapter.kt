/*
 * Shows collected records as cards in a RecyclerView. Each row pairs a field configuration with a
 * collected record. On bind, the configuration decides whether the two optional field rows are
 * visible. The entry date, both field values and a quantity/article line are then passed through
 * OversizeField with one shared trigger, so oversize taps from any row reach
 * valueoversizeClickEvent. Delete taps go to itemDeleteClickListener, and every bind ends by
 * raising bindEvent.
 */
package com.garrolor.simplescana.adapters.viewadapters.collect

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.garrolor.simplescana.R
import com.garrolor.simplescana.adapters.AdapterItem
import com.garrolor.simplescana.adapters.OnItemClickListener
import com.garrolor.simplescana.adapters.viewadapters.BaseViewAdapter
import com.garrolor.simplescana.adapters.viewadapters.OversizeField
import com.garrolor.simplescana.adapters.viewadapters.ViewHandler
import com.garrolor.simplescana.common.data.EventHandler
import com.garrolor.simplescana.common.data.GenericEvent
import com.garrolor.simplescana.common.data.csv.typeConverters.BigDecimalConverter
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.extensions.setVisible
import com.garrolor.simplescana.common.extensions.toDisplay
import com.garrolor.simplescana.data.collection.CollectionRecordRecord
import com.garrolor.simplescana.data.config.collection.FieldsRecord
import com.garrolor.simplescana.data.json.fields.converters.InstantValueConverter

class RecordsViewAdapter :
    BaseViewAdapter<AdapterItem<RecordsViewAdapter.Record>,RecordsViewAdapter.Holder>() {


    companion object {
        val LOG_TAG = RecordsViewAdapter::class.java.simpleName

        /**
         * Each call builds a fresh adapter wrapped in a ViewHandler, so handlers never share
         * adapter state.
         */
        fun handlerFactory(): ViewHandler<RecordsViewAdapter, Holder, AdapterItem<Record>> =
            ViewHandler(RecordsViewAdapter())
    }

    /**
     * config only controls which field rows are shown, and collected supplies every displayed
     * value.
     */
    class Record(
        var config: FieldsRecord,
        var collected: CollectionRecordRecord
    )

    /**
     * Passes the raising event along with the bound item, so a listener can tell which adapter's
     * event fired.
     */
    class BindEventItem(
        val event: Event,
        val adapterItem: AdapterItem<Record>,
    ) {
        class Event : GenericEvent<BindEventItem, Unit>() {
            interface Listener : GenericEvent.Listener<BindEventItem, Unit>
        }
    }

    /**
     * Looks up all views once per inflated card, so every id used here must exist in
     * collect_view_cardview.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var cv: CardView
        internal var buttonDelete: ImageButton
        internal var layout_entrydate_value: ConstraintLayout
        internal var label_entrydate_value: TextView
        internal var image_entrydate_oversize: ImageButton
        internal var layout_field1_value: ConstraintLayout
        internal var label_field1_value: TextView
        internal var image_field1_oversize: ImageButton
        internal var layout_field2_value: ConstraintLayout
        internal var label_field2_value: TextView
        internal var image_field2_oversize: ImageButton
        internal var layout_articledata_value: ConstraintLayout
        internal var label_articledata_value: TextView
        internal var image_articledata_oversize: ImageButton

        init {
            cv = itemView.findViewById(R.id.cv)
            buttonDelete = itemView.findViewById(R.id.buttonDelete)
            layout_entrydate_value = itemView.findViewById(R.id.layout_entrydate_value)
            label_entrydate_value = itemView.findViewById(R.id.label_entrydate_value)
            image_entrydate_oversize = itemView.findViewById(R.id.image_entrydate_oversize)
            layout_field1_value = itemView.findViewById(R.id.layout_field1_value)
            label_field1_value = itemView.findViewById(R.id.label_field1_value)
            image_field1_oversize = itemView.findViewById(R.id.image_field1_oversize)
            layout_field2_value = itemView.findViewById(R.id.layout_field2_value)
            label_field2_value = itemView.findViewById(R.id.label_field2_value)
            image_field2_oversize = itemView.findViewById(R.id.image_field2_oversize)
            layout_articledata_value = itemView.findViewById(R.id.layout_articledata_value)
            label_articledata_value = itemView.findViewById(R.id.label_articledata_value)
            image_articledata_oversize = itemView.findViewById(R.id.image_articledata_oversize)
        }
    }

    enum class TopPosition { IsFirstRecord, IsLastRecord }

    var topPosition = TopPosition.IsFirstRecord

    var itemDeleteClickListener: OnItemClickListener? = null

    //for oversize textviews
    private val valueoversizeClickEventTrigger = EventHandler.Trigger<TextView, Unit>()
    /**
     * Outside code can only observe this event; the private trigger is handed to each
     * OversizeField call, so one subscription covers all four fields of every row.
     */
    val valueoversizeClickEvent = valueoversizeClickEventTrigger.observable

    /**
     * Raised at the end of every onBindViewHolder call, including calls whose item has no value.
     */
    val bindEvent = BindEventItem.Event()

    /**
     * attachToRoot is false because RecyclerView attaches the returned view itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.collect_view_cardview, viewGroup, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The position indexes _visibles, the list inherited from the base adapter.
        val item = _visibles[position]
        // Links the item to the holder that currently displays it; a recycled holder is later
        // linked to a different item.
        item.holder = holder
        // When value is null, no view is touched, so the holder keeps whatever it showed before.
        item.value?.let { vm ->
            holder.layout_field1_value.setVisible(vm.config.field1.enabled)
            holder.layout_field2_value.setVisible(vm.config.field2.enabled)

            OversizeField.setFieldValue(
                holder.label_entrydate_value,
                holder.image_entrydate_oversize,
                valueoversizeClickEventTrigger,
                toDisplay(vm.collected.entryDate.let {
                    // The entry date is converted by the German instant converter before being
                    // formatted by toDisplay.
                    InstantValueConverter.german.instantConverter.toForeign(it)
                })
            )
            OversizeField.setFieldValue(
                holder.label_field1_value,
                holder.image_field1_oversize,
                valueoversizeClickEventTrigger,
                toDisplay(vm.collected.field1)
            )
            OversizeField.setFieldValue(
                holder.label_field2_value,
                holder.image_field2_oversize,
                valueoversizeClickEventTrigger,
                toDisplay(vm.collected.field2)
            )
            // The quantity is formatted by the userinput BigDecimal converter, then inserted with
            // the article into the collect_view_cardview_articledata string.
            OversizeField.setFieldValue(
                holder.label_articledata_value,
                holder.image_articledata_oversize,
                valueoversizeClickEventTrigger,
                Globals.getString(
                    R.string.collect_view_cardview_articledata,
                    BigDecimalConverter.userinput.toForeign(vm.collected.quantity),
                    vm.collected.article
                )
            )
            // The listener is replaced on every bind. itemDeleteClickListener is read at click
            // time, so a listener set later also applies to rows already bound.
            holder.buttonDelete.setOnClickListener {
                // adapterPosition is read at click time rather than using the bind-time position,
                // so it follows later inserts and removals. RecyclerView reports NO_POSITION (-1)
                // while the holder has no current position.
                itemDeleteClickListener?.onClick(holder.adapterPosition)
            }
        }
        // Observers receive the item even if value was null and nothing was drawn.
        bindEvent.trigger(BindEventItem(bindEvent, item))
    }

    /**
     * Replaces any earlier listener; passing a new one affects existing rows immediately.
     */
    fun setOnItemDeleteClickListener(listener: OnItemClickListener) {
        itemDeleteClickListener = listener
    }


}
