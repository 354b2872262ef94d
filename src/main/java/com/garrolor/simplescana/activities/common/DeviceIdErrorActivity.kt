/*
 * Shows an error screen whose message comes from the "Message" extra of the launching intent, and
 * closes when its back button is pressed.
 */
package com.garrolor.simplescana.activities.common

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garrolor.simplescana.R

class DeviceIdErrorActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.deviceiderror_activity)

        val extras = intent.extras
        if (extras != null) {
            // If there are no extras, the layout's own text stays; if the "Message" key is
            // missing, the text is set to null.
            findViewById<TextView>(R.id.errorText).text = extras.getString("Message")
        }
    }

    fun buttonBackClick(@Suppress("UNUSED_PARAMETER") view: View) {
        finish()
    }

}
