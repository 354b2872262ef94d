/*
 * Minimal activity skeleton: it wraps its base context through App, lets WindowHandler set the
 * layout, hides the keyboard once creation completes, and closes when the back button is pressed.
 */
package com.garrolor.simplescana.activities.common

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.garrolor.simplescana.R
import com.garrolor.simplescana.data.App

/**
 * Template.
 * Use this as a template for a new activity.
 */
class TemplateDefaultActivity : AppCompatActivity()
{
	/////////////////////////////////////////////
	//////////////// Variables //////////////////
	/////////////////////////////////////////////

	private val windowHandler: WindowHandler by lazy { WindowHandler(this) }


	//////////////////////////////////////////////////
	//////////////// Activity Events  ////////////////
	//////////////////////////////////////////////////

	override fun attachBaseContext(newBase: Context?)
	{
		// Wraps the base context through App before the activity uses it.
		super.attachBaseContext(App.activityAttachBaseContext(newBase))
	}

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		// The layout is set inside windowHandler.onCreate, not directly.
		windowHandler.onCreate { setContentView(R.layout.template_default_activity) }
	}

	override fun onPostCreate(savedInstanceState: Bundle?)
	{
		super.onPostCreate(savedInstanceState)
		windowHandler.onPostCreate()
		// Runs after onPostCreate, so the keyboard is hidden once the window has been set up.
		windowHandler.keyboard.hide()
	}


	////////////////////////////////////////////////////////
	//////////////// Event Handling SubRoutines  //////////
	////////////////////////////////////////////////////////

	fun buttonBackClick(@Suppress("UNUSED_PARAMETER") view: View)
	{
		// Back does nothing but close; this activity never sets a result.
		buttonCloseHandler()
	}

	fun buttonCloseHandler()
	{
		windowHandler.keyboard.hide()
		// Hides the keyboard first, then finishes the activity.
		finish()
	}

}
