/*
 * Fills the activity's fragment list from the state of the scanner library's license. If there is
 * no library, or the license is inactive or expired, it adds a single
 * SymbologyNoSymbologiesFragment item with the matching message. Otherwise it passes the licensed
 * symbology types to the activity's addSymbologies. It only appends to fragItems, so a caller that
 * reads again must clear the list first, as ActivityResultAction does.
 */
package com.garrolor.simplescana.activities.settings.common.cortex

import android.util.Log
import com.codecorp.symbology.SymbologyType
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.settings.common.symbology.SymbologyNoSymbologiesFragment
import com.garrolor.simplescana.common.extensions.parallelize
import com.garrolor.simplescana.data.App

internal class ReadConfigAction(private val activity: SymbologyActivity) : () -> Unit {
    override fun invoke() {
        val library = App.cortex.library
        activity.logInstance("App.cortex.library", library)

        // --- Prüfen, ob eine Lizenz vorhanden ist ---
        if (library == null) {
            // A missing library and an unactivated license show the same message resource.
            activity.fragItems.add(
                activity.fragContainer.createItem(
                    SymbologyNoSymbologiesFragment.newInstance(R.string.settings_common_cortex_symbology_licenseIsNotActive)
                )
            )
        }
        // --- Prüfen, ob die Lizenz aktiviert ist ---
        else if (!library.isLicenseActivated
        ) {
            activity.fragItems.add(
                activity.fragContainer.createItem(
                    SymbologyNoSymbologiesFragment.newInstance(R.string.settings_common_cortex_symbology_licenseIsNotActive)
                )
            )
        }
        // --- Prüfen, ob die Lizenz abgelaufen ist ---
        else if (library.isLicenseExpired) {
            activity.fragItems.add(
                activity.fragContainer.createItem(
                    SymbologyNoSymbologiesFragment.newInstance(R.string.settings_common_cortex_symbology_licenseIsExpired)
                )
            )
        }
        // --- Liste der erlaubten Symbologien lesen ---
        else {
            activity.logInstance(
                "App.cortex.library.licensedSymbologies",
                library.licensedSymbologies
            )
            activity.logInstance(
                "App.cortex.library.licensedSymbologies.toMutableList()",
                library.licensedSymbologies.toMutableList()
            )

            // A null licensedSymbologies falls back to an empty list, so addSymbologies always
            // receives a list, possibly empty.
            val symbologies: MutableList<SymbologyType> =
                library.licensedSymbologies?.toMutableList() ?: mutableListOf()
            Log.d(SymbologyActivity.LOG_TAG, "symbologies.size = " + symbologies.size)

            activity.addSymbologies(symbologies)
        }

        // Runs after whichever branch was taken, so the "readConfig" wait entry is released
        // whether or not any symbologies were added.
        parallelize(50) { activity.windowHandler.wait.remove("readConfig") }
    }
}
