package com.garrolor.simplescana.data.csvtables

import com.garrolor.simplescana.common.data.csv.CsvFile
import com.garrolor.simplescana.common.data.csv.CsvTable

/**
 * A CSV file of masterdata records to be imported.
 */
class ImportMasterdataFile(filename_: String, firstLine_: CsvFile.FirstLine) :
	CsvTable<ImportMasterdataRecord>() {
	/**
	 * The caller picks the file name and whether the first line is a header; records start empty.
	 */
	init {
		this.filename = filename_
		converter = ImportMasterdataRecordLineConverter()
		records = arrayListOf()
		this.firstLine = firstLine_
	}
}
