/*
 * Fragment that shows one symbology name in a text label. newInstance stores the name in the
 * fragment arguments, and once the host activity is created the label is filled from them.
 */
package com.garrolor.simplescana.activities.settings.common.symbology

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.activities.common.WindowHandlerInterface

class SymbologyNameFragment : Fragment() {
    /**
     * Set only through newInstance and kept in the arguments, so that a recreated fragment still
     * shows it; an instance created otherwise shows an empty label.
     */
    private var mName: String
        get() = arguments?.getString("name") ?: ""
        set(value) { arguments = Bundle().apply { putString("name", value) } }

    val name: String
        get() = mName

    /**
     * The cast fails if the host activity does not implement WindowHandlerInterface or if the
     * fragment is not attached.
     */
    val windowHandler: WindowHandler
        get() = (this.activity as WindowHandlerInterface).windowHandler

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.symbology_name_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // requireView works here because onActivityCreated runs after onCreateView has returned
        // the inflated layout.
        requireView().findViewById<TextView>(R.id.labelName).apply {
            this.text = name
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(name: String): SymbologyNameFragment {
            return SymbologyNameFragment().apply {
                // Assigning mName replaces the whole arguments bundle with a new one that holds
                // only the name.
                this.mName = name
            }
        }
    }
}
