/*
 * Pairs a hosted fragment with the FrameLayout slot it sits in.
 */
package com.garrolor.simplescana.data.fragments

import android.widget.FrameLayout
import androidx.fragment.app.Fragment

class FragItem (val fragment: Fragment, var frame: FrameLayout? = null) {

}
