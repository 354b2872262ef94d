/*
 * Shows short Material snackbars in a centered box layered over the screen content. create adds a
 * full-size ConstraintLayout to R.id.frame, with a CoordinatorLayout inside sized to 90% by 30% of
 * it, and sends that layer to the back. createSnack anchors a snackbar in the coordinator, lifts
 * the layer to the front and styles the snackbar to fill the box with large centered text. Its
 * callback sends the layer back when the snackbar is dismissed; the caller shows the returned
 * Snackbar.
 */
package com.garrolor.simplescana.common.data

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.common.WindowHandler

class SnackHandler(
    val windowHandler: WindowHandler,
    val frame: FrameLayout,
    val coordinator: CoordinatorLayout,
    val constraint: ConstraintLayout
) {

    /**
     * FrameLayout draws later children on top, so the layer moves to the last index. After
     * removeView the count drops by one, so addView at last appends: with 3 children and the layer
     * at 0, last is 2, removal leaves 2, and the layer is re-added at 2.
     */
    fun bringToFront() {
        val last = frame.childCount - 1

        if (frame.indexOfChild(constraint) == last) return

        frame.removeView(constraint)
        frame.addView(constraint, last)
    }

    /**
     * Index 0 is drawn beneath all siblings, so the layer no longer covers the content.
     */
    fun bringToBack() {
        if (frame.indexOfChild(constraint) == 0) return

        frame.removeView(constraint)
        frame.addView(constraint, 0)
    }

    fun createSnack(
        @DrawableRes backgroundDrawableId: Int,
        @ColorRes textColorId: Int,
        text: String
    ): Snackbar {

        val snack: Snackbar = Snackbar.make(
            coordinator,
            text,
            Snackbar.LENGTH_SHORT
        )
        bringToFront()

        val context = snack.context

        snack.view.setBackground(
            ContextCompat.getDrawable(
                context,
                backgroundDrawableId
            )
        )
        // A minimum size equal to the coordinator makes the snackbar fill the whole box, not just
        // wrap its text.
        snack.view.setMinimumWidth(coordinator.width)
        snack.view.setMinimumHeight(coordinator.height)

        val textView: TextView = snack.view.findViewById(com.google.android.material.R.id.snackbar_text)
        textView.setTextColor(ContextCompat.getColor(context, textColorId))
        textView.maxLines = 6
        textView.textSize = 24f
        textView.textAlignment = View.TEXT_ALIGNMENT_CENTER

        snack.addCallback(
            object : Snackbar.Callback() {
                override fun onShown(sb: Snackbar?) {
                    super.onShown(sb)
                    sb?.view?.visibility = View.VISIBLE
                }

                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    // Hiding the view and moving the layer to the back leaves the content
                    // uncovered until the next snack.
                    transientBottomBar?.view?.visibility = View.INVISIBLE
                    bringToBack()
                }
            }
        )

        return snack
    }

    companion object {

        fun create(windowHandler: WindowHandler): SnackHandler? {
            val owner = windowHandler.owner
            val frame = owner.findViewById<FrameLayout>(R.id.frame)
            if (frame == null) {
                Log.d("SnackHandler", "frame == null")
                return null
            }

            val constraint = ConstraintLayout(owner)
            // ConstraintSet.clone requires every child of the layout to have an id, so both views
            // get generated ones.
            constraint.id = View.generateViewId()
            constraint.layoutParams = LinearLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            frame.addView(constraint)


            val coordinator = CoordinatorLayout(owner)
            coordinator.id = View.generateViewId()
            // In a ConstraintLayout a zero size means match constraints, so the percent sizes
            // below decide the box.
            coordinator.layoutParams = LinearLayout.LayoutParams(0, 0)
            constraint.addView(coordinator)


            val constraintSet = ConstraintSet()
            constraintSet.clone(constraint)
            // Tying all four edges to the parent centers the box: a 1000 by 2000 frame gives 900
            // by 600, with 50 on each side and 700 above and below.
            constraintSet.connect(
                coordinator.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )
            constraintSet.connect(
                coordinator.id,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START
            )
            constraintSet.connect(
                coordinator.id,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END
            )
            constraintSet.connect(
                coordinator.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
            constraintSet.constrainPercentWidth(coordinator.id, 0.9f)
            constraintSet.constrainPercentHeight(coordinator.id, 0.3f)
            constraintSet.applyTo(constraint)

            // The layer was added above the frame's existing children, so it is sent back until a
            // snack is created.
            return SnackHandler(windowHandler, frame, coordinator, constraint).apply {
                bringToBack()
            }
        }
    }
}
