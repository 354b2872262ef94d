/*
 * Shows product information. The window handler wraps setContentView, back-button placement is
 * applied, and then the project number, device ID and app version from LicenseInfo and App are
 * written into text views. After creation it hides the keyboard and logs language info; closing
 * hides the keyboard and finishes.
 */
package com.garrolor.simplescana.activities.common

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.lic.LicenseInfo
import com.garrolor.simplescana.data.App

class InfoActivity : AppCompatActivity() {
    companion object {
        @Suppress("unused")
        val LOG_TAG: String = InfoActivity::class.java.simpleName
    }

    private val windowHandler by lazy { WindowHandler(this) }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(App.activityAttachBaseContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        windowHandler.onCreate {
            setContentView(R.layout.info_activity)
        }

        // Placed after setContentView, because both bars are found in the inflated layout.
        App.config.common.setBackButtonPosition(
            findViewById<ConstraintLayout>(R.id.constraintLayout_taskbarHeader),
            findViewById<ConstraintLayout>(R.id.constraintLayout_taskbarFooter)
        )

        findViewById<TextView>(R.id.textProductName).text = LicenseInfo.projectNr
        // Globals.getString fills the device ID into the format string resource; the version line
        // below works the same way with App.info_version.
        findViewById<TextView>(R.id.textProductDeviceID).text = Globals.getString(R.string.infoActivity_textProductDeviceID, LicenseInfo.deviceID)
        findViewById<TextView>(R.id.textProductVersion).text = Globals.getString(R.string.infoActivity_textProductVersion, App.info_version)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        windowHandler.onPostCreate()
        // Done in onPostCreate, once onCreate has set up the window and views.
        windowHandler.keyboard.hide()
        App.languages.loginfo()
    }

    @Suppress("UNUSED_PARAMETER")
    fun buttonBackClick(view: View) {
        buttonCloseHandler()
    }

    fun buttonCloseHandler() {
        windowHandler.keyboard.hide()
        finish()
    }
}
