/*
 * Expands an export-line template into text. process walks the format string with a cursor and
 * tries, in order, escapes, fixed tokens, then field and master-data tokens with parameters; any
 * other character is copied as is. A Builder holds the cursor and output buffer that process and
 * the replace methods share. Each replace method either consumes a token at the cursor, moves the
 * cursor and returns true, or changes nothing and returns false so the next candidate is tried.
 * Token values come from a ProcessorInterface, and with a null processor every token expands to
 * nothing.
 */
package com.garrolor.simplescana.data.collection

import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.data.StringTools
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.Tools
import com.garrolor.simplescana.data.config.collection.FieldsRecord

class ExportLine {
    /**
     * Supplies the text for each token. field and masterdata receive indexes already converted by
     * Tools.numberToIndex, and masterdata gets MASTERDATA_RECORDINDEX_NOTSET for any column the
     * token leaves out.
     */
    interface ProcessorInterface {
        fun fieldSeparator():String
        fun entryDate():String
        fun field(index: Int):String
        fun masterdata(indexSourceField: Int, indexColumnStart: Int, indexColumnStop: Int): String
        fun signature_has(): String
        fun signature_date(): String
        fun signature_signer(): String
        fun signature_image(): String
        fun photo_has(): String
        fun photo_image(): String
    }

    /**
     * Parsing state for one process call, which creates a fresh Builder each time. format is
     * read-only, while sb and i are changed both by the replace methods and directly by process.
     */
    private class Builder(val format:String, val processor:ProcessorInterface?) {
        companion object {
            /**
             * Return values of the replace methods: YES means the cursor moved and the caller
             * restarts its checks, NO means nothing was consumed.
             */
            val ISMATCH_YES = true
            val ISMATCH_NO = false

            /**
             * Trims whitespace first, so " 3 " is accepted; text that is not an integer, such as
             * "x", gives null, which the callers report as an invalid token.
             */
            private fun indexFromNumber(text:String):Int? {
                val number = text.trim().toIntOrNull()
                return number?.let { Tools.numberToIndex(it) }
            }
        }

        val sb: StringBuilder = StringBuilder()
        /**
         * Read position in format. Every path that returns YES moves it forward, as does the
         * fallback copy in process, so the loop always ends.
         */
        var i: Int = 0


        fun replaceVal(cmd:String, replaceFun: ()->String?) : Boolean {
            if (StringTools.isMatch(i,format, cmd)) {
                val element = replaceFun()
                // A null or empty result appends nothing, but the token is still consumed.
                if (!element.isNullOrEmpty()) {
                    sb.append(element)
                }
                i += cmd.length
                return ISMATCH_YES
            }
            return ISMATCH_NO
        }

        fun replaceField(valstart: String, indexCount:Int, replaceFun: (List<Int>) -> String?) : Boolean {
            if (StringTools.isMatch(i,format, valstart)) {
                // Takes the first closing bracket after the prefix, so the content can never
                // contain ')'. In "(f2)(d)" the stop index is 3.
                val stopIndex = format.indexOf(VALCHAR_STOP,i+valstart.length)
                if (stopIndex==-1) {
                    // The opening character is dropped from the output; the characters after it
                    // are handled by later passes of the loop.
                    i++ //no closing bracket, skip one character
                    return ISMATCH_YES
                }
                // token is the whole text, such as "(f2)", and is shown in the error message;
                // content is the part between prefix and bracket, here "2".
                val token= format.substring(i, stopIndex+VALCHAR_STOP.length)
                val content= format.substring(i+valstart.length, stopIndex)
                if (content.isEmpty()) {
                    sb.append(Globals.getString(R.string.exportFile_format_invalidValue,token))
                    i= stopIndex+VALCHAR_STOP.length
                    return ISMATCH_YES
                }
                val indexFields:MutableList<Int> = mutableListOf()
                // Each comma-separated part must parse, or the whole token is replaced by the
                // invalid-value message and skipped.
                for (number in content.split(",")) {
                    val indexField = indexFromNumber(number)
                    if (indexField==null) {
                        sb.append(Globals.getString(R.string.exportFile_format_invalidValue,token))
                        i= stopIndex+VALCHAR_STOP.length
                        return ISMATCH_YES
                    }
                    indexFields.add(indexField)
                }
                // With indexCount 1, "(f2,3)" yields two indexes and is rejected.
                if (indexCount!=indexFields.size) {
                    sb.append(Globals.getString(R.string.exportFile_format_invalidValue,token))
                    i= stopIndex+VALCHAR_STOP.length
                    return ISMATCH_YES
                }
                sb.append(replaceFun(indexFields) ?: "")
                i= stopIndex+VALCHAR_STOP.length
                return ISMATCH_YES
            }
            return ISMATCH_NO
        }

        fun replaceMDField(valstart: String, replaceFun: (Int,Int,Int)->String?)  : Boolean{
            if (StringTools.isMatch(i,format, valstart)) {
                val stopIndex = format.indexOf(VALCHAR_STOP,i+valstart.length)
                if (stopIndex==-1) {
                    i++ //no closing bracket, skip one character
                    return ISMATCH_YES
                }
                val token= format.substring(i, stopIndex+VALCHAR_STOP.length)
                val content= format.substring(i+valstart.length, stopIndex)
                if (content.isEmpty()) {
                    sb.append(Globals.getString(R.string.exportFile_format_invalidValue,token))
                    i= stopIndex+VALCHAR_STOP.length
                    return ISMATCH_YES
                }
                // Columns the token omits keep MASTERDATA_RECORDINDEX_NOTSET. A null can only come
                // from a failed parse, which the checks below reject.
                var indexSourceField:Int? = MASTERDATA_RECORDINDEX_NOTSET
                var indexColumnStart:Int? = MASTERDATA_RECORDINDEX_NOTSET
                var indexColumnStop:Int? = MASTERDATA_RECORDINDEX_NOTSET

                // Accepted shapes: "(md2)" sets only the source field, "(md2,5)" also the start
                // column, and "(md2,5-8)" both the start and stop column. Three or more comma
                // parts are invalid.
                val values = content.split(",")
                when (values.size) {
                        1->indexSourceField = indexFromNumber(values[0])
                        2->{
                            indexSourceField = indexFromNumber(values[0])

                            // A dash splits the column range. "5-8-9" has three parts and is
                            // rejected, and "5-" fails because its empty second part does not
                            // parse.
                            val columns = values[1].split("-")
                            when (columns.size) {
                                1->indexColumnStart = indexFromNumber(columns[0])
                                2->{
                                    indexColumnStart = indexFromNumber(columns[0])
                                    indexColumnStop = indexFromNumber(columns[1])                                    }
                                else->{
                                    sb.append(Globals.getString(R.string.exportFile_format_invalidValue,token))
                                    i= stopIndex+VALCHAR_STOP.length
                                    return ISMATCH_YES
                                }
                            }
                        }
                        else->{
                            sb.append(Globals.getString(R.string.exportFile_format_invalidValue,token))
                            i= stopIndex+VALCHAR_STOP.length
                            return ISMATCH_YES
                        }
                    }
                if (indexSourceField==null) {
                        sb.append(Globals.getString(R.string.exportFile_format_invalidValue,token))
                        i= stopIndex+VALCHAR_STOP.length
                        return ISMATCH_YES
                }
                if (indexColumnStart==null) {
                    sb.append(Globals.getString(R.string.exportFile_format_invalidValue,token))
                    i= stopIndex+VALCHAR_STOP.length
                    return ISMATCH_YES
                }
                if (indexColumnStop==null) {
                    sb.append(Globals.getString(R.string.exportFile_format_invalidValue,token))
                    i= stopIndex+VALCHAR_STOP.length
                    return ISMATCH_YES
                }

                sb.append(replaceFun(indexSourceField, indexColumnStart,indexColumnStop) ?: "")
                i= stopIndex+VALCHAR_STOP.length
                return ISMATCH_YES
            }
            return ISMATCH_NO
        }
    }

    companion object {
        /**
         * A non-empty format is returned unchanged; otherwise one is built from the current field
         * configuration.
         */
        fun getFormatOrDefault(format:String=""): String {
            if (format.isNotEmpty()) {return format}

            val elements = mutableListOf<String>()
            elements.add(VAL_ENTRYDATE)
            val record: FieldsRecord = App.config.fields.record
            if (record.field1.enabled) {
                elements.add("$VALSTART_FIELD${Tools.indexToNumber(0)}"+VALCHAR_STOP)
            }
            if (record.field2.enabled) {
                elements.add("$VALSTART_FIELD${Tools.indexToNumber(1)}"+VALCHAR_STOP)
            }
            // The field at index 2 is always included. Field1 and field2 are added only when
            // enabled, and index 3 only when quantities are collected or duplicates are merged.
            elements.add("$VALSTART_FIELD${Tools.indexToNumber(2)}"+VALCHAR_STOP)
            if (record.quantity.collect or record.article.mergeDuplicates) {
                elements.add("$VALSTART_FIELD${Tools.indexToNumber(3)}"+VALCHAR_STOP)
            }
            // With only field1 enabled and neither quantity nor merging on, this joins the
            // entry-date token and the field tokens for indexes 0 and 2. The configured separator
            // is inserted as plain text, so process later reads it like any other template text.
            return elements.joinToString(App.config.connection.exportFieldSeparator.value)
        }


        /**
         * Every token and escape below is built from these two brackets, so changing them changes
         * the whole template syntax.
         */
        val VALCHAR_START = "("
        val VALCHAR_STOP = ")"

        val VALSTART_MASTERDATA = "${VALCHAR_START}md"
        const val MASTERDATA_RECORDINDEX_NOTSET = -1

        val VALSTART_FIELD = "${VALCHAR_START}f"
        val VAL_ENTRYDATE = "${VALCHAR_START}d$VALCHAR_STOP"
        val VAL_SIGNATURE_HAS = "${VALCHAR_START}sh$VALCHAR_STOP"
        val VAL_SIGNATURE_DATE = "${VALCHAR_START}sd$VALCHAR_STOP"
        val VAL_SIGNATURE_SIGNER = "${VALCHAR_START}ss$VALCHAR_STOP"
        val VAL_SIGNATURE_IMAGE = "${VALCHAR_START}si$VALCHAR_STOP"
        val VAL_PHOTO_HAS = "${VALCHAR_START}ph$VALCHAR_STOP"
        val VAL_PHOTO_IMAGE = "${VALCHAR_START}pi$VALCHAR_STOP"


        /**
         * Escapes: "((" yields "(", "))" yields ")", and "(;)" yields a literal ";" instead of the
         * processor's separator.
         */
        val VAL_ESCAPE_START = "($VALCHAR_START"
        val VAL_ESCAPE_STOP = "$VALCHAR_STOP$VALCHAR_STOP"
        val VAL_FIELDSEPARATOR = ";"
        val VAL_ESCAPE_FIELDSEPARATOR = "($VAL_FIELDSEPARATOR$VALCHAR_STOP"

        fun process(format:String, processor:ProcessorInterface?) : String {
            val context = Builder(format,processor)
            // Order of checks matters. Escapes come first, so "((d)" produces the text "(d)"
            // rather than the entry date: "((" becomes "(", then "d" and ")" are copied.
            while(context.i<context.format.length) {
                if (StringTools.isMatch(context.i,context.format, VAL_ESCAPE_START)) {
                    context.sb.append(VALCHAR_START)
                    context.i+= VAL_ESCAPE_START.length
                    continue
                }
                if (StringTools.isMatch(context.i,context.format, VAL_ESCAPE_STOP)) {
                    context.sb.append(VALCHAR_STOP)
                    context.i+= VAL_ESCAPE_STOP.length
                    continue
                }

                // Each replaceVal tests one fixed token at the cursor; the first match wins and
                // the loop restarts at the new position.
                if (context.replaceVal(VAL_FIELDSEPARATOR   )   { processor?.fieldSeparator()   }) continue
                if (context.replaceVal(VAL_ESCAPE_FIELDSEPARATOR) { VAL_FIELDSEPARATOR              }) continue
                if (context.replaceVal(VAL_ENTRYDATE        )   { processor?.entryDate()        }) continue
                if (context.replaceVal(VAL_SIGNATURE_HAS    )   { processor?.signature_has()    }) continue
                if (context.replaceVal(VAL_SIGNATURE_DATE   )   { processor?.signature_date()   }) continue
                if (context.replaceVal(VAL_SIGNATURE_SIGNER )   { processor?.signature_signer() }) continue
                if (context.replaceVal(VAL_SIGNATURE_IMAGE  )   { processor?.signature_image()  }) continue
                if (context.replaceVal(VAL_PHOTO_HAS        )   { processor?.photo_has()        }) continue
                if (context.replaceVal(VAL_PHOTO_IMAGE      )   { processor?.photo_image()      }) continue

                // Field tokens must carry exactly one index, as in "(f3)".
                if (context.replaceField(VALSTART_FIELD,1   )   {indexes->processor?.field(indexes[0]) }) continue
                if (context.replaceMDField(VALSTART_MASTERDATA) {src,col1,col2->processor?.masterdata(src,col1,col2)}) continue

                // Nothing matched, so one character is copied verbatim and the cursor moves on.
                context.sb.append(format[context.i])
                context.i++
            }
            return context.sb.toString()
        }
    }


}
