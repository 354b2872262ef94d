/*
 * Configures images.csv as a table of ImageRecord rows, converted by ImageRecordLineConverter,
 * whose first line is a header.
 */
package com.garrolor.simplescana.data.csvtables

import com.garrolor.simplescana.common.data.csv.CsvFile
import com.garrolor.simplescana.common.data.csv.CsvTable

class ImageFile : CsvTable<ImageRecord>() {
	init {
		filename = "images.csv"
		converter = ImageRecordLineConverter()
		records = arrayListOf()
		firstLine = CsvFile.FirstLine.IsHeader
	}
}
