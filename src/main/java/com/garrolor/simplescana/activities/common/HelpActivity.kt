/*
 * Hosts the help screen. The window handler wraps setContentView, back-button placement is applied
 * to the header and footer bars, and then App.help, if set, fills the screen through
 * ContentInterface. Closing hides the keyboard before finishing.
 */
package com.garrolor.simplescana.activities.common

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.help.HelpBuilder

class HelpActivity : AppCompatActivity() {
    companion object {
        @Suppress("unused")
        val LOG_TAG: String = HelpActivity::class.java.simpleName

        @Suppress("unused")
        fun getLink(@StringRes vararg resIdsOfNames: Int): String {
            val helpNames = mutableListOf<String>()
            for (resId in resIdsOfNames) {
                helpNames.add(Globals.getString(resId))
            }
            val helpPath = helpNames.joinToString(" -> ")
            return "\"$helpPath\""
        }
    }

    private val windowHandler by lazy { WindowHandler(this) }
    /**
     * Public and lazy, so a ContentInterface handed this activity can reach the builder on first
     * use.
     */
    val builder by lazy { HelpBuilder(this) }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(App.activityAttachBaseContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        windowHandler.onCreate {
            setContentView(R.layout.help_activity)
        }

        // Must run after setContentView, because the header and footer bars are looked up in the
        // inflated layout.
        App.config.common.setBackButtonPosition(
            findViewById<ConstraintLayout>(R.id.constraintLayout_taskbarHeader),
            findViewById<ConstraintLayout>(R.id.constraintLayout_taskbarFooter)
        )

        // If App.help is null, no help content is filled into the layout.
        App.help?.fill(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        windowHandler.onPostCreate()
        // Runs in onPostCreate, after the content view set in onCreate exists.
        windowHandler.keyboard.hide()
    }

    @Suppress("UNUSED_PARAMETER")
    fun buttonBackClick(view: View) {
        buttonCloseHandler()
    }

    fun buttonCloseHandler() {
        windowHandler.keyboard.hide()
        finish()
    }

    interface ContentInterface {
        fun fill(helpActivity: HelpActivity)
    }

}
