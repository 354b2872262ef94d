/*
 * Shows the collected records as a list, with a separate layout and label for when there are none.
 * onCreate lets WindowHandler wrap setContentView, places the back button between header and
 * footer, and hands the list, the no-records views and the window handler to RecordsViewPresenter.
 * onPostCreate then hides the keyboard, fills the presenter and focuses the list. Whenever another
 * activity returns a result, the busy state is cleared and the list is refilled.
 */
package com.garrolor.simplescana.activities.collect

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.common.Request
import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.presenters.collect.RecordsViewPresenter

class ViewActivity : AppCompatActivity() {
    /**
     * Created with the activity but unusable until initialize in onCreate binds it to views, so
     * any fill call has to come after that.
     */
    private val recordsViewPresenter = RecordsViewPresenter()
    private val windowHandler by lazy { WindowHandler(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        windowHandler.onCreate {
            setContentView(R.layout.collect_view_activity)
        }

        App.config.common.setBackButtonPosition(
            findViewById(R.id.constraintLayout_taskbarHeader),
            findViewById(R.id.constraintLayout_taskbarFooter)
        )

        // Must run after setContentView, because every findViewById lookup here reads from the
        // layout inflated above.
        recordsViewPresenter.initialize(
            this,
            findViewById(R.id.rv),
            findViewById(R.id.layoutNoRecords),
            findViewById(R.id.labelNoRecords),
            windowHandler
        )
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(App.activityAttachBaseContext(newBase))
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        windowHandler.onPostCreate()
        windowHandler.keyboard.hide()

        // Filled only after WindowHandler's post-create step, not in onCreate.
        recordsViewPresenter.fill()

        findViewById<RecyclerView>(R.id.rv).requestFocus()
    }

    /**
     * Back navigation delegates to buttonCloseHandler, so both ways out hide the keyboard before
     * finish.
     */
    fun buttonBackClick(view: View) {
        buttonCloseHandler()
    }

    fun buttonCloseHandler() {
        windowHandler.keyboard.hide()
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The busy state is cleared whatever the request code or result, before the list is
        // refilled.
        Request.Result(this, windowHandler, requestCode, resultCode, data).removeBusy()
        recordsViewPresenter.fill() // Fill the view with the latest data.
    }
}
