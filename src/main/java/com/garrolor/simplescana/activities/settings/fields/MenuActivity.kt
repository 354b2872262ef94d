/*
 * Shows the menu of field settings screens, with one button each for Field1, Field2, Article and
 * Quantity. Each button opens its activity through Request.showCustom, and any result that comes
 * back goes to Request.Result with removeBusy. The layout is set inside the window handler's
 * onCreate callback before the back button is positioned.
 */
package com.garrolor.simplescana.activities.settings.fields

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.common.Request
import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.data.App

class MenuActivity : AppCompatActivity() {
    /**
     * Private here, unlike in Field2Activity, because this class does not implement
     * WindowHandlerInterface.
     */
    private val windowHandler: WindowHandler by lazy { WindowHandler(this) }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(App.activityAttachBaseContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        windowHandler.onCreate { setContentView(R.layout.settings_fields_menu_activity) }

        // Layout
        App.config.common.setBackButtonPosition(
            findViewById(R.id.constraintLayout_taskbarHeader),
            findViewById(R.id.constraintLayout_taskbarFooter)
        )
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        windowHandler.onPostCreate()

        // This screen has no text input, so the keyboard is only hidden after the window handler's
        // post-create step.
        windowHandler.keyboard.hide()
    }

    // Close
    fun buttonBackClick(view: View) {
        buttonCloseHandler()
    }

    /**
     * Only the on-screen back button comes here. onBackPressed is not overridden, so the system
     * back key uses the default behaviour without this explicit keyboard hide.
     */
    fun buttonCloseHandler() {
        windowHandler.keyboard.hide()

        finish()
    }

    // Activities
    fun buttonField1Click(view: View) {
        Request.showCustom(this, Field1Activity::class.java)
    }

    fun buttonField2Click(view: View) {
        Request.showCustom(this, Field2Activity::class.java)
    }

    fun buttonArticleClick(view: View) {
        Request.showCustom(this, ArticleActivity::class.java)
    }

    fun buttonQuantityClick(view: View) {
        Request.showCustom(this, QuantityActivity::class.java)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Request.Result(
            this, windowHandler, requestCode, resultCode, data
        ).removeBusy()
    }
}
