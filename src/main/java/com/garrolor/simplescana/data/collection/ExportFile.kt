/*
 * Writes collected records to a delimited text file. create first turns the optional header and
 * every record into one line each, then joins those lines and writes them as bytes. Each line
 * comes from ExportLine.process with a configured format and a processor object that supplies the
 * text for each column kind. ProcessorHeader returns localized column titles, and ProcessorRecord
 * returns the values of one record. The column separator, both formats and whether a header
 * appears all come from App.config.connection.
 */
package com.garrolor.simplescana.data.collection

import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.data.WindowsCharset
import com.garrolor.simplescana.common.data.csv.CsvFile
import com.garrolor.simplescana.common.data.csv.typeConverters.BigDecimalConverter
import com.garrolor.simplescana.common.data.csv.typeConverters.BooleanConverter
import com.garrolor.simplescana.common.data.transfer.TransferFile
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.json.fields.converters.InstantValueConverter

class ExportFile(
        val transferFile : TransferFile,
        val records : List<CollectionRecordRecord>
)
{


    fun create()
    {
        val lines = createBuilderRecords()
        writeFile(lines)
    }

    private fun createBuilderRecords() : MutableList<String>
    {
        val builderRecords = mutableListOf<String>()
        val headerFormat = ExportLine.getFormatOrDefault(App.config.connection.exportHeaderFormat.value)
        val recordFormat = ExportLine.getFormatOrDefault(App.config.connection.exportRecordFormat.value)

        // The header is written only when the config enables it, so the list then holds
        // records.size + 1 lines; otherwise it holds exactly records.size.
        if (App.config.connection.exportHasHeader.value)
        {
            val processor = ProcessorHeader()
            builderRecords.add(ExportLine.process(headerFormat, processor))
        }

        records.forEach { record ->
            val processor = ProcessorRecord(record)
            builderRecords.add(ExportLine.process(recordFormat, processor))
        }
        return builderRecords
    }

    private fun writeFile(builderRecords : List<String>)
    {
        val allLines = StringBuilder()
        // A newline is appended after every line, including the last, so two records give text
        // that ends in a newline.
        builderRecords.forEach {line ->
            allLines.append(line)
            allLines.append(CsvFile.newline)
        }
        val allLinesText = allLines.toString()
        val fileBuffer = WindowsCharset.fromString(allLinesText)

        val file = App.getFile(transferFile.localName)
        // writeBytes replaces any existing content of the local transfer file rather than
        // appending to it.
        file.writeBytes(fileBuffer)
    }

    class ProcessorHeader : ExportLine.ProcessorInterface
    {
        override fun fieldSeparator() : String
            = App.config.connection.exportFieldSeparator.value

        override fun entryDate() : String
            = Globals.getString(R.string.exportFile_field_entryDate)

        override fun signature_has() : String
            = Globals.getString(R.string.exportFile_field_signature_hasSignature)

        override fun signature_date() : String
            = Globals.getString(R.string.exportFile_field_signature_creationDate)

        override fun signature_signer() : String
            = Globals.getString(R.string.exportFile_field_signature_signer)

        override fun signature_image() : String
            = Globals.getString(R.string.exportFile_field_signature_imageName)

        // Indexes 0 to 3 map to the configured display names of field1, field2, article and
        // quantity. Any other index yields an empty title, matching ProcessorRecord.field.
        override fun field(index : Int) : String
        {
            return when (index)
            {
                0    -> App.config.fields.record.field1.nameDisplay
                1    -> App.config.fields.record.field2.nameDisplay
                2    -> App.config.fields.record.article.nameDisplay
                3    -> App.config.fields.record.quantity.nameDisplay
                else -> ""
            }
        }

        override fun photo_has() : String
            = Globals.getString(R.string.exportFile_field_photo_has)

        override fun photo_image() : String
            = Globals.getString(R.string.exportFile_field_photo_imageName)

        override fun masterdata(
                indexSourceField : Int,
                indexColumnStart : Int,
                indexColumnStop : Int) : String
        {
            // This export does not support master data columns, so the header shows the localized
            // not-supported text while records leave the cell empty.
            return Globals.getString(R.string.common_notSupported)
        }
    }

    class ProcessorRecord(val collected : CollectionRecordRecord) : ExportLine.ProcessorInterface
    {
        override fun fieldSeparator() : String
            = App.config.connection.exportFieldSeparator.value

        // The date is formatted with the german instant converter, independent of how the record
        // itself stores entryDate.
        override fun entryDate() : String
            =
                ( InstantValueConverter.german
                    .instantConverter
                    .toForeign(collected.entryDate)
                )

        // Records never carry signatures or photos here. The has-flags are always converted from
        // false, and the related date, signer and image cells stay empty.
        override fun signature_has() : String
            = BooleanConverter.instance.toForeign(false)

        override fun signature_date() : String
            = ""

        override fun signature_signer() : String
            = ""

        override fun signature_image() : String
            = ""

        override fun field(index : Int) : String
        {
            return when (index)
            {
                0    -> collected.field1
                1    -> collected.field2
                2    -> collected.article
                // Quantity is the only field that needs conversion; it uses the userinput
                // BigDecimal converter.
                3    -> BigDecimalConverter.userinput.toForeign(collected.quantity)
                else -> ""
            }
        }

        override fun photo_has() : String
            = BooleanConverter.instance.toForeign(false)

        override fun masterdata(
                indexSourceField : Int,
                indexColumnStart : Int,
                indexColumnStop : Int) : String
        {
            return ""
        }

        override fun photo_image() : String
            = ""
    }

}
