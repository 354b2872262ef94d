/*
 * Splits an EditText's content into the text before, inside and after its selection, edits those
 * parts like a keypad, and writes them back. Build it from the field, call deleteButton or
 * insertButton, then call setInput.
 */
package com.garrolor.simplescana.common.data

import android.widget.EditText

import com.garrolor.simplescana.common.Swap

class TextSelector
{
    var left:String
    var mid:String
    var right:String

    fun getText():String
    {
        return left+mid+right;
    }

    constructor(left: String = "", mid:String = "", right:String = "")
    {
        this.left = left
        this.mid = mid
        this.right = right
    }
    constructor(input: EditText):this()
    {
        var text = input.text.toString();

        var selectionStart = input.selectionStart
        var selectionEnd = input.selectionEnd
        // cut returns an empty string when its start is past its end, so a selection made
        // backwards must be put in order first.
        if (selectionStart > selectionEnd) {
            var swaped = Swap(selectionStart, selectionEnd)
            selectionStart = swaped.newA
            selectionEnd = swaped.newB
        }

        left = StringTools.cut(text, 0, selectionStart)
        mid = StringTools.cut(text, selectionStart, selectionEnd)
        right = StringTools.cut(text, selectionEnd, text.length)
    }

    fun deleteButton()
    {
        // With nothing selected, this acts as backspace before the cursor; otherwise it only drops
        // the selection.
        if (mid.isEmpty())
        {
            left = StringTools.removeLastChars(left,1)
        }
        else
        {
            mid = ""
        }
    }

    fun insertButton(s: String)
    {
        // Typing replaces the selection: for "abcd" with "bc" selected, inserting "X" gives "aXd",
        // and setInput then puts the cursor at 2.
        if (mid.isNotEmpty())
        {
            mid = ""
        }

        left += s
    }

    fun setInput(input: EditText)
    {
        input.setText(getText())
        input.setSelection(left.length, left.length+mid.length)
    }
}
