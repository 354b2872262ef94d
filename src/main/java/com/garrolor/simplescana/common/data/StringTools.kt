/*
 * Compares part of a text against another string, and cuts or trims strings without throwing on
 * out-of-range indexes. match logs each result of privateMatch, and isMatch reduces that result to
 * a yes/no answer; cut clamps its indexes through Between.
 */
package com.garrolor.simplescana.common.data

import android.util.Log

import com.garrolor.simplescana.common.Between

class StringTools
{
   companion object
   {
       // The middle values order the match string against the text slice the way compareTo does,
       // while the two outer values report a slice that starts before zero or runs past the end.
       enum class MatchResult (val value: Int)
       {
           UNDERRUNS_TEXTINDEX(-2),
           MATCH_IS_SMALLER_THEN_TEXT(-1),
           IS_SAME(0),
           MATCH_IS_BIGGER_THEN_TEXT(1),
           EXCEEDS_TEXTINDEX(2);
       }

       /**
        * matches the String <match> to of <text> starting on <index>
        * @param index startposition in text (zero indexed)
        * @param text text-string
        * @param match match-string
        * @param ignoreCase
        *
       */
       fun match(index: Int, text: String, match:String, ignoreCase:Boolean = false):MatchResult
       {
           val result = privateMatch(index, text, match, ignoreCase)
           // Logs every call at debug level, including the whole text.
           Log.d("StringTools.match", "match($index, \"$text\", \"$match\", $ignoreCase == $result")
           return result;
       }

       private fun privateMatch(index: Int, text: String, match:String, ignoreCase:Boolean = false):MatchResult
       {
           // An empty match counts as the same even when the index is negative.
           if (match.isEmpty()) return MatchResult.IS_SAME;
           if (index < 0) return MatchResult.UNDERRUNS_TEXTINDEX;
           // Example: index 3 with match "ab" against text "abcd" needs 3+2=5 characters but only
           // 4 exist, so it exceeds.
           if (index+match.length > text.length) return MatchResult.EXCEEDS_TEXTINDEX;

           for (i in match.indices)
           {
               val j = i + index;

               // For match(1, "abc", "bd"), 'b' equals 'b', then 'd' > 'c' gives
               // MATCH_IS_BIGGER_THEN_TEXT.
               val compare = if (ignoreCase) {
                   match[i].lowercaseChar().compareTo(text[j].lowercaseChar())
               }
               else {
                   match[i].compareTo(text[j])
               }

               if (compare == 0) continue;
               if (compare > 0) return MatchResult.MATCH_IS_BIGGER_THEN_TEXT;
               if (compare < 0) return MatchResult.MATCH_IS_SMALLER_THEN_TEXT;
           }

           return MatchResult.IS_SAME;
       }

       fun isMatch(index: Int, text: String, match:String, ignoreCase:Boolean = false):Boolean
       {
           return match(index, text, match, ignoreCase) == MatchResult.IS_SAME;
       }

       fun cut(text: String, startIndex: Int, endIndexExclusive: Int): String
       {
           if (text.isEmpty()) return "";
           // An empty or reversed range yields an empty string, as does a range lying wholly
           // outside the text; cut("hello", 1, 3) gives "el".
           if (startIndex > endIndexExclusive-1) return "";

           val range = Between(0, text.length - 1)
           if (startIndex > range.max) return "";
           if (endIndexExclusive-1 < range.min) return "";

           // clamp both ends into the valid index range of text
           val start = range.apply(startIndex)
           val end = range.apply(endIndexExclusive-1)+1

           return text.substring(start, end)
       }

       fun removeLastChars(text: String, removeLength:Int): String {
           // Removing more characters than the text holds gives an empty string.
           if (text.length - removeLength < 0) return "";

           return text.substring(0, text.length - removeLength)
       }
   }
}
