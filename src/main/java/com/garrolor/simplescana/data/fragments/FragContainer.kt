/*
 * Hosts fragments in a LinearLayout, each in its own FrameLayout slot. createItem adds the slot,
 * commits the fragment into it and returns a FragItem pairing them. remove commits the fragment's
 * removal and detaches its slot.
 */
package com.garrolor.simplescana.data.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

class FragContainer (val activity: AppCompatActivity, val container: LinearLayout) {

    val items: MutableList<FragItem> = ArrayList()

    fun createItem(fragment: Fragment): FragItem {
        val frame = FrameLayout(container.context)
        // The transaction finds its target view by id, so each slot needs a unique one.
        frame.id = View.generateViewId()
        frame.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        container.addView(frame)

        val transaction = activity.supportFragmentManager.beginTransaction()
        transaction.replace(frame.id, fragment)
        // commit only schedules the transaction, so the fragment attaches after this returns.
        transaction.commit()
        return FragItem(fragment, frame)
    }

    fun remove(item: FragItem) {
        val transaction = activity.supportFragmentManager.beginTransaction()
        transaction.remove(item.fragment)
        transaction.commit()
        // For a FragItem without a frame, only the fragment is removed.
        if (item.frame != null) {
            container.removeView(item.frame)
        }

    }

    fun removeAll(items: List<FragItem>) {
        for (item in items) {
            remove(item)
        }
    }
}
