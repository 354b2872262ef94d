/*
 * Startup screen that checks whether LicenseInfo can supply a device id, then starts either the
 * main menu or an error screen carrying the failure message. Both screens are started for a
 * result, and when either returns, onActivityResult calls the WindowHandler's quit. The handler is
 * created lazily and receives the onCreate and onPostCreate lifecycle calls.
 */
package com.garrolor.simplescana.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.common.DeviceIdErrorActivity
import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.common.extensions.getMessage
import com.garrolor.simplescana.common.lic.LicenseInfo
import com.garrolor.simplescana.data.App

class InitActivity : AppCompatActivity() {

    private val windowHandler by lazy { WindowHandler(this) }

    override fun attachBaseContext(newBase:Context) = super.attachBaseContext(App.activityAttachBaseContext(newBase))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        windowHandler.onCreate { setContentView(R.layout.init_activity) }

        // An empty string means the device id was read without an exception.
        val errorMessage = checkDeviceId()
        if (errorMessage.isEmpty())
        {
            // go to mainmenu
            val intent = Intent(this, MainmenuActivity::class.java)
            startActivityForResult(intent, MAINMENU)
        } else {
            val errorIntent = Intent(this, DeviceIdErrorActivity::class.java)
            // A fresh intent has no extras, so a new Bundle carries the message under the Message
            // key.
            val extras = errorIntent.extras ?: Bundle()
            extras.putString("Message", errorMessage)
            errorIntent.putExtras(extras)
            startActivityForResult(errorIntent, DEVICEIDERROR)
        }

    }

    fun checkDeviceId(): String {
        try {
            // Read only for its side effect: any exception thrown here becomes the error message.
            LicenseInfo.deviceID
            return ""
        } catch (e: Exception) {
            return getMessage(e)
        }

    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        windowHandler.onPostCreate()
    }

    fun buttonCloseHandler() {
        windowHandler.keyboard.hide()
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == MAINMENU) windowHandler.quit()
        if (requestCode == DEVICEIDERROR) windowHandler.quit()
    }

    // request codes for the started activities
    companion object {
        const val MAINMENU = 1
        const val DEVICEIDERROR = 2
    }

}
