/*
 * Builds the help screen by appending styled views, one per call, to the LinearLayout with id
 * layout_fields in the HelpActivity. Each add method creates a view, sets its colours, size and
 * RelativeLayout.LayoutParams, appends it at the end of that layout and returns it so the caller
 * can adjust it further. Views appear in the order the methods are called. The layout is looked up
 * on every call, so the activity's content view must already contain layout_fields first. All
 * methods share the lazily created px, which sizes views in dp.
 */
package com.garrolor.simplescana.data.help

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.common.HelpActivity
import com.garrolor.simplescana.common.extensions.setJustification
import com.garrolor.simplescana.data.App

class HelpBuilder(val help: HelpActivity) {
	/**
	 * Created on first use and tied to the activity; addSeparator never touches it because it
	 * takes its sizes from dimension resources.
	 */
	val px: com.garrolor.simplescana.common.data.Px by lazy { com.garrolor.simplescana.common.data.Px(help) }


	companion object {
		/**
		 * Used as left padding for list texts and as left margin for sub-images and sub-buttons,
		 * so all list content starts at the same indent.
		 */
		const val LIST_INDENT: Float = 30f     //dp (fixed value)
		/**
		 * A 50 x 50 dp box; LayoutDP turns 50f into px.fromDp(50) because only 1f and 2f are read
		 * as MATCH_PARENT and WRAP_CONTENT.
		 */
		val LIST_SUBIMAGE_LAYOUT: LayoutDP = LayoutDP.all(50f)
		/**
		 * The width follows the button text, and the height is fixed at 50 dp.
		 */
		val LIST_SUBBUTTON_LAYOUT: LayoutDP = LayoutDP(LayoutDP.WRAP_CONTENT, 50f)
	}

	// funktions

	fun addGap(size: Float = 10f): View {
		// The same size sets both the height and the top margin, so the default gap adds 10 + 10 =
		// 20 dp of vertical space.
		val mView = View(help)
		val mParams = RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			px.fromDp(size).toInt()
		).apply { topMargin = px.fromDp(size).toInt() }
		mView.layoutParams = mParams
		val mLayout: LinearLayout = help.findViewById(R.id.layout_fields)
		mLayout.addView(mView)
		return mView
	}

	fun addText(text: String): TextView {
		val tv = TextView(help)
		tv.text = text
		// The colour comes from the current language's context, not from the activity's own
		// resources.
		tv.setTextColor(App.languages.current.context.resources.getColorStateList(R.color.colorLabel_Default_Text, null))
		tv.textSize = 18f
		val mParams = RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		).apply {
			bottomMargin = px.fromDp(10f).toInt()
		}
		tv.layoutParams = mParams
		tv.setJustification()
		val mLayout: LinearLayout = help.findViewById(R.id.layout_fields)
		mLayout.addView(tv)
		return tv
	}

	fun addTitle(text: String): TextView {
		val tv = TextView(help)
		tv.text = text
		tv.setTextColor(App.languages.current.context.resources.getColorStateList(R.color.colorLabel_Default_Text, null))
		// Passing the current typeface keeps its family and only adds bold.
		tv.setTypeface(tv.typeface, Typeface.BOLD)
		tv.textSize = 18f
		val mParams = RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		).apply {
			topMargin = px.fromDp(6f).toInt()
			bottomMargin = px.fromDp(4f).toInt()
		}
		tv.layoutParams = mParams
		val mLayout: LinearLayout = help.findViewById(R.id.layout_fields)
		mLayout.addView(tv)
		return tv
	}

	fun addSeparator(): View {
		val mView = View(help)
		// The line thickness and spacing come from dimension resources already in pixels, so they
		// are not passed through px.
		mView.setBackgroundColor(help.getColor(R.color.colorHorizontalLine))
		val mParams = RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			help.resources.getDimensionPixelSize(R.dimen.horizontalLine_lineSize)
		).apply {
			topMargin = help.resources.getDimensionPixelSize(R.dimen.horizontalLine_spacer)
			bottomMargin = help.resources.getDimensionPixelSize(R.dimen.horizontalLine_spacer)
		}
		mView.layoutParams = mParams
		val mLayout: LinearLayout = help.findViewById(R.id.layout_fields)
		mLayout.addView(mView)
		return mView
	}

	fun addListitem(text: String): TextView {
		val tv = TextView(help)
		tv.text = text
		// The dot drawable is the background of the whole view, and the LIST_INDENT left padding
		// moves the text to the right within it.
		tv.background = ContextCompat.getDrawable(App.languages.current.context, R.drawable.layered_listitem_dot)
		tv.setTextColor(App.languages.current.context.resources.getColorStateList(R.color.colorLabel_Default_Text, null))
		tv.textSize = 18f
		val mParams = RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		).apply {
			topMargin = px.fromDp(4f).toInt()
			bottomMargin = px.fromDp(2f).toInt()
		}
		tv.layoutParams = mParams
		// Only the left side gets padding; the other three sides are set to 0 here.
		tv.setPadding(px.fromDp(LIST_INDENT).toInt(), 0, 0, 0)
		val mLayout: LinearLayout = help.findViewById<LinearLayout>(R.id.layout_fields)
		mLayout.addView(tv)
		return tv
	}

	/**
	 * Same as addListitem but bold, so it works as a heading inside a list.
	 */
	fun addListitemTitle(text: String): TextView {
		val tv = TextView(help)
		tv.text = text
		tv.background = ContextCompat.getDrawable(App.languages.current.context, R.drawable.layered_listitem_dot)
		tv.setTextColor(App.languages.current.context.resources.getColorStateList(R.color.colorLabel_Default_Text, null))
		tv.setTypeface(tv.typeface, Typeface.BOLD)
		tv.textSize = 18f
		val mParams = RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		).apply {
			topMargin = px.fromDp(4f).toInt()
			bottomMargin = px.fromDp(2f).toInt()
		}
		tv.layoutParams = mParams
		tv.setPadding(px.fromDp(LIST_INDENT).toInt(), 0, 0, 0)
		val mLayout: LinearLayout = help.findViewById(R.id.layout_fields)
		mLayout.addView(tv)
		return tv
	}

	/**
	 * Unlike a list item, this has no dot and no top margin, so it sits directly under the item
	 * above at the same indent.
	 */
	fun addListitemSubtext(text: String): TextView {
		val tv = TextView(help)
		tv.text = text
		tv.setTextColor(App.languages.current.context.resources.getColorStateList(R.color.colorLabel_Default_Text, null))
		tv.textSize = 18f
		val mParams = RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		).apply {
			bottomMargin = px.fromDp(6f).toInt()
		}
		tv.layoutParams = mParams
		tv.setPadding(px.fromDp(LIST_INDENT).toInt(), 0, 0, 0)
		tv.setJustification()
		val mLayout: LinearLayout = help.findViewById(R.id.layout_fields)
		mLayout.addView(tv)
		return tv
	}

	/**
	 * Add a new image with the provided layout. The layout defaults to LIST_SUBIMAGE_LAYOUT.
	 *
	 * A backgroundResID or imageResID of 0 is not applied.
	 */
	fun addListitemSubimage(layout: LayoutDP? = LIST_SUBIMAGE_LAYOUT, backgroundResID: Int = 0, imageResID: Int = 0, padding: PaddingDP = PaddingDP.all(8f)): ImageView {
		val imgView = ImageView(help)
		// Resource id 0 means none, so those calls are skipped and the ImageView keeps its
		// defaults.
		if (backgroundResID != 0) imgView.setBackgroundResource(backgroundResID)
		if (imageResID != 0) imgView.setImageResource(imageResID)
		// With adjustViewBounds and FIT_CENTER, the image is scaled to fit inside the box without
		// being cropped.
		imgView.adjustViewBounds = true
		imgView.scaleType = ImageView.ScaleType.FIT_CENTER
		// A null layout falls back to LIST_SUBIMAGE_LAYOUT, so passing null explicitly still gives
		// a 50 x 50 dp box.
		val mParams = RelativeLayout.LayoutParams(
			(layout ?: LIST_SUBIMAGE_LAYOUT).widthPx(px),
			(layout ?: LIST_SUBIMAGE_LAYOUT).heightPx(px)
		).apply {
			leftMargin = px.fromDp(LIST_INDENT).toInt()
			bottomMargin = px.fromDp(6f).toInt()
		}
		imgView.layoutParams = mParams
		// Each side of the dp padding is converted and truncated to whole pixels on its own.
		imgView.setPadding(px.fromDp(padding.left).toInt(), px.fromDp(padding.top).toInt(), px.fromDp(padding.right).toInt(), px.fromDp(padding.bottom).toInt())
		val mLayout: LinearLayout = help.findViewById(R.id.layout_fields)
		mLayout.addView(imgView)
		return imgView
	}

	/**
	 * Unlike addListitemSubimage, the layout here cannot be null; passing 0 for the background or
	 * text colour keeps the Button defaults.
	 */
	fun addListitemSubbutton(text: String, layout: LayoutDP = LIST_SUBBUTTON_LAYOUT, backgroundResID: Int = R.drawable.layered_buttonstyle_back_forhelp, textcolorResID: Int = R.color.colorButton_Normal_Text, padding: PaddingDP = PaddingDP.all(8f)): Button {
		val btn = Button(help)
		if (backgroundResID != 0) btn.setBackgroundResource(backgroundResID)
		if (textcolorResID != 0) btn.setTextColor(ContextCompat.getColor(help, textcolorResID))
		btn.text = text
		btn.textSize = 18f
		// Keeps the text in the case it was given, instead of the button style's capitals.
		btn.isAllCaps = false
		val mParams = RelativeLayout.LayoutParams(
			layout.widthPx(px),
			layout.heightPx(px)
		).apply {
			leftMargin = px.fromDp(LIST_INDENT).toInt()
			bottomMargin = px.fromDp(6f).toInt()
		}
		btn.layoutParams = mParams
		btn.setPadding(px.fromDp(padding.left).toInt(), px.fromDp(padding.top).toInt(), px.fromDp(padding.right).toInt(), px.fromDp(padding.bottom).toInt())
		val mLayout: LinearLayout = help.findViewById(R.id.layout_fields)
		mLayout.addView(btn)
		return btn
	}
}
