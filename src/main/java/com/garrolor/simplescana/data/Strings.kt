/*
 * Looks up localized texts through the context of the currently selected language, so results
 * follow a language switch, and joins lists of strings with a delimiter.
 */
package com.garrolor.simplescana.data

class Strings
{
    companion object
    {
        operator fun get(id : Int) : String
        {
            return App.languages.current.context.resources.getString(id)
        }

        fun get(id : Int, vararg formatArgs : Any?) : String
        {
            return App.languages.current.context.resources.getString(id, *formatArgs)
        }

        fun join(tupel : List<String>, delimiter : String) : String
        {
            // An empty list gives an empty string, and a single element is returned as is;
            // otherwise the delimiter goes only between elements, e.g. [a, b, c] with ", " gives
            // "a, b, c".
            when
            {
                tupel.isEmpty() -> return ""
                tupel.size == 1 -> return tupel[0]
                else            ->
                {
                    val buffer = StringBuffer()
                    tupel.forEachIndexed { index, element ->
                        if (index != 0)
                        {
                            buffer.append(delimiter)
                        }
                        buffer.append(element)
                    }
                    return buffer.toString()
                }
            }
        }
    }
}
