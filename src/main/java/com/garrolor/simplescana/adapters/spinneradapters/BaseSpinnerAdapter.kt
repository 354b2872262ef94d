/*
 * Adapts a list of AdapterItem values to a Spinner. Null items show a placeholder string, and both
 * the closed spinner and the dropdown rows are styled by whether an item is blank or holds a
 * value. The closed spinner's look depends on the item returned by funSelected and on focus, which
 * a listener on the spinner tracks and answers by redrawing and restyling. getView remembers the
 * last text view it built so that updateStyleOfContainer can restyle it together with the
 * spinner's own background. Subclasses supply the text of non-null items through setTextView, and
 * spinnerStyle applies its label styling to every text view produced.
 */
package com.garrolor.simplescana.adapters.spinneradapters

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.garrolor.simplescana.R
import com.garrolor.simplescana.adapters.AdapterItem
import com.garrolor.simplescana.adapters.FunSelectedInterface

open class BaseSpinnerAdapter<T>( context: Context, val spinner: Spinner,
                                  val spinnerStyle: SpinnerStyleInterface, protected val items: MutableList<AdapterItem<T>>
) : ArrayAdapter<AdapterItem<T>>(context, R.layout.spinner_item, items),
    FunSelectedInterface<AdapterItem<T>> {

    /**
     * Supplies the item treated as selected. While it is null, the container is styled as
     * BlankItem and no dropdown row counts as selected.
     */
    override var funSelected: (() -> AdapterItem<T>)? = null
    /**
     * Mirrors the spinner's focus. The listener installed in init keeps it current, and it is read
     * when choosing the container state.
     */
    private var hasFocus: Boolean


    // Init
    init {
        // The spinner is made focusable, also in touch mode, so that the focus listener below can
        // fire.
        spinner.isFocusable = true
        spinner.isFocusableInTouchMode = true
        this.hasFocus = spinner.hasFocus()

        // On each focus change the list is redrawn and the container restyled, so the Focused and
        // Normal backgrounds follow focus.
        spinner.setOnFocusChangeListener { _, hasFocus_ ->
            hasFocus = hasFocus_
            Log.d("Spinner", "hasFocus = $hasFocus_")
            notifyDataSetChanged()
            updateStyleOfContainer()
        }
        // funSelected is still null here, so the first styling is BlankItem, with the state set to
        // Disabled, Focused or Normal from the spinner's current state.
        updateStyleOfContainer()
    }
    /**
     * Text view of the closed spinner from the latest getView call; updateStyleOfContainer
     * restyles it together with the spinner.
     */
    private var containerTextView: TextView? = null
        private var style: ItemStyles = ItemStyles.BlankItem


    // Set GeneralStyles
        enum class ViewStates {
            /**
             * The no-argument updateStyleOfContainer picks only Disabled, Focused or Normal, so
             * Pressed is used only when a caller passes it explicitly.
             */
            Disabled, Pressed, Focused, Normal
        }
        enum class ItemStyles {
            /**
             * getStyle gives BlankItem for a null wrapped value and ExistingItem for any other
             * value.
             */
            BlankItem, ExistingItem
        }


    companion object {
        /**
         * Each of the eight style and state pairs maps to its own layered drawable, which replaces
         * the view's background outright.
         */
        fun setStyleOfContainer(context: Context, view: View, style: ItemStyles, state: ViewStates) {
            Log.d("Spinner", "setStyleOfContainer = $style, $state")
            when (style) {
                ItemStyles.BlankItem -> {
                    when (state) {
                        ViewStates.Disabled -> view.background = ContextCompat.getDrawable(context, R.drawable.layered_spinner_container_back_blank_disabled)
                        ViewStates.Pressed -> view.background = ContextCompat.getDrawable(context, R.drawable.layered_spinner_container_back_blank_pressed)
                        ViewStates.Focused -> view.background = ContextCompat.getDrawable(context, R.drawable.layered_spinner_container_back_blank_focused)
                        ViewStates.Normal -> view.background = ContextCompat.getDrawable(context, R.drawable.layered_spinner_container_back_blank_normal)
                    }
                }
                ItemStyles.ExistingItem -> {
                    when (state) {
                        ViewStates.Disabled -> view.background = ContextCompat.getDrawable(context, R.drawable.layered_spinner_container_back_existing_disabled)
                        ViewStates.Pressed -> view.background = ContextCompat.getDrawable(context, R.drawable.layered_spinner_container_back_existing_pressed)
                        ViewStates.Focused -> view.background = ContextCompat.getDrawable(context, R.drawable.layered_spinner_container_back_existing_focused)
                        ViewStates.Normal -> view.background = ContextCompat.getDrawable(context, R.drawable.layered_spinner_container_back_existing_normal)
                    }

                }
            }
        }
        /**
         * Only the text color changes here, taken from a color state list chosen by style.
         */
        fun setStyleOfContainerText(context: Context, textView: TextView, style: ItemStyles) {
                when (style) {
                    ItemStyles.BlankItem -> textView.setTextColor(context.resources.getColorStateList(R.color.color_spinner_text_blank, null))
                    ItemStyles.ExistingItem -> textView.setTextColor(context.resources.getColorStateList(R.color.color_spinner_text_existing, null))
                }
        }
        /**
         * Dropdown rows pick one of four backgrounds by style and selection, while the text color
         * depends on style alone.
         */
        fun setStyleOfListItem(context: Context, textView: TextView, style: ItemStyles, isSelected: Boolean) {
                    when (style) {
                        ItemStyles.BlankItem -> {
                            if (isSelected) {
                                textView.background = ContextCompat.getDrawable(context, R.drawable.layered_spinner_item_selected_back_blank)
                            } else {
                                textView.background = ContextCompat.getDrawable(context, R.drawable.layered_spinner_item_default_back_blank)
                            }
                            textView.setTextColor(context.resources.getColorStateList(R.color.color_spinner_text_blank, null))
                        }
                        ItemStyles.ExistingItem -> {
                            if (isSelected) {
                                textView.background = ContextCompat.getDrawable(context, R.drawable.layered_spinner_item_selected_back_existing)
                            } else {
                                textView.background = ContextCompat.getDrawable(context, R.drawable.layered_spinner_item_default_back_existing)
                            }
                            textView.setTextColor(context.resources.getColorStateList(R.color.color_spinner_text_existing, null))
                        }
                    }
        }
    }
        // Subclasses fill the text of non-empty items
        open fun setTextView(textView: TextView, item: AdapterItem<T>) {
        }


    // getStuff
        override fun getItemId(position: Int): Long {
            // Positions double as ids, so an id tracks the position, not the item.
            return position.toLong()
        }
        override fun getCount(): Int {
            // Count and items come from the shared items list, so changes to that list appear
            // after notifyDataSetChanged.
            return items.count()
        }
        override fun getItem(position: Int): AdapterItem<T> {
            return items[position]
        }

        /**
         * Builds the closed spinner view from this position's item. The container styling that
         * follows, however, comes from funSelected and not from this item.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View = inflateView(R.layout.spinner_control, convertView)

            val textView: TextView = view.findViewById(R.id.tv_spinner_control)
            val item = items[position]
            if (item.isNull()) {
                textView.text = context.getString(R.string.common_spinner_noSelection)
            } else {
                setTextView(textView, item)
            }
            textView.gravity = Gravity.CENTER_VERTICAL

            spinnerStyle.setLabel(textView)
            // This is overwritten on each call, so only the most recently built closed view is
            // restyled by later focus changes.
            this.containerTextView = textView
            style = getStyle(item)

            updateStyleOfContainer()
            return view
        }
            /**
             * Reuses convertView when one is given; otherwise it inflates with no parent, so the
             * layout root's layout params are not applied.
             */
            private fun inflateView(layoutId: Int, convertView: View?): View {
                val view: View
                if (convertView != null) {
                    view = convertView
                } else {
                    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    view = inflater.inflate(layoutId, null)
                }
                return view
            }
            fun getStyle(item: AdapterItem<T>): ItemStyles{
                return if (item.isNull()) {
                    ItemStyles.BlankItem
                }else{
                    ItemStyles.ExistingItem
                }
            }
            fun updateStyleOfContainer(){
                // Disabled takes precedence over focus, so a disabled spinner that still holds
                // focus is styled Disabled.
                val state=if (!spinner.isEnabled)
                    ViewStates.Disabled
                else if (hasFocus)
                    ViewStates.Focused
                else
                    ViewStates.Normal

                updateStyleOfContainer(state)
            }
            fun updateStyleOfContainer(state: ViewStates){
                // The fallback applies only when no callback is set. Both the spinner and the
                // remembered text view then receive the same background for the chosen style and
                // state.
                val style= funSelected?.invoke()?.run {getStyle(this)}?:ItemStyles.BlankItem

                setStyleOfContainer(spinner.context, spinner, style, state)
                containerTextView?.also {
                    setStyleOfContainer(it.context,it, style, state)
                    setStyleOfContainerText(it.context, it, style)
                }
            }
            /**
             * notifyDataSetChanged makes the spinner rebuild its views, and getView then rewrites
             * the text and restyles the container.
             */
            fun updateTextOfContainer(){
                notifyDataSetChanged()
            }


        /**
         * Builds one dropdown row in this order: row styling, edge padding, text, then label
         * styling from spinnerStyle.
         */
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View = inflateView(R.layout.spinner_item, convertView)
            val llWrapper = view.findViewById<LinearLayout>(R.id.llWrapper)
            val tvItem = view.findViewById<TextView>(R.id.tv_spinner_item)

            val item = items[position]
            // AdapterItem does not override equals, so this is a reference comparison: the row
            // counts as selected only if funSelected returns this exact list entry.
            val isSelected = item == funSelected?.invoke()
            val style = getStyle(item)
            setStyleOfListItem(context,tvItem,style, isSelected)
            setItemPadding(llWrapper, tvItem, position, items.size)

            if (item.isNull()) {
                tvItem.text = context.getString(R.string.common_spinner_noSelection)
            }
            else {
                setTextView(tvItem, item)
            }

            spinnerStyle.setLabel(tvItem)
            return view
        }
            // Vertical padding only above the first and below the last item
            private fun setItemPadding(llWrapper: LinearLayout, tvItem: TextView, position: Int, count: Int) {
                val padding = context.resources.getDimension(R.dimen.spinner_item_padding).toInt()
                // With count 3, row 0 gets top padding, row 2 gets bottom padding and row 1 gets
                // neither. With count 1 the only row gets top padding alone, because the last-row
                // check excludes position 0. Horizontal padding applies to every row.
                val topPadding = if (position == 0) padding else 0
                val bottomPadding = if (position != 0 && position == count - 1) padding else 0
                llWrapper.setPadding(padding, topPadding, padding, bottomPadding)
            }
}
