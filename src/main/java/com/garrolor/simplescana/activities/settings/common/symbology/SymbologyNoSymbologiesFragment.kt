/*
 * Fragment that explains why no symbologies are listed, for example an inactive or expired
 * license. newInstance keeps the message's string resource ID in the fragment arguments, and
 * onActivityCreated resolves that ID through Globals.getString into the label.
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
import com.garrolor.simplescana.common.extensions.Globals

class SymbologyNoSymbologiesFragment : Fragment() {
    /**
     * String resource ID of the message, kept in the arguments so that a recreated fragment
     * still has it. It stays 0 until newInstance sets it.
     */
    private var messageID: Int
        get() = arguments?.getInt("messageID") ?: 0
        set(value) { arguments = Bundle().apply { putInt("messageID", value) } }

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
        return inflater.inflate(R.layout.symbology_nosymbologies_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<TextView>(R.id.labelNoRecords).apply {
            // The stored ID is passed through unchanged, so a fragment built without newInstance
            // passes 0.
            this.text = Globals.getString(messageID)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(messageID: Int): SymbologyNoSymbologiesFragment {
            return SymbologyNoSymbologiesFragment().apply {
                // Assigning replaces the arguments with a fresh bundle. That is only allowed
                // before the fragment's state is saved, as here right after construction.
                this.messageID = messageID
            }
        }
    }
}
