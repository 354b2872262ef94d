/*
 * Builds a ColorStateList from an XML color resource. It reads the resources of the context
 * reached through App.languages.current rather than any caller's context, and the theme may be
 * left null.
 */
package com.garrolor.simplescana.common.data

import android.content.res.ColorStateList
import android.content.res.Resources
import com.garrolor.simplescana.data.App
import java.io.IOException
import org.xmlpull.v1.XmlPullParserException

class ResourceConverter {
    companion object{

        @Throws(IOException::class, XmlPullParserException::class)
        fun getColorStateList(resourceID:Int, theme: Resources.Theme? =null):ColorStateList
        {
            // use closes the parser, also when createFromXml throws.
            return App.languages.current.context.resources.getXml(resourceID).use { xml ->
                ColorStateList.createFromXml(App.languages.current.context.resources, xml, theme)
            }
        }
    }
}
