/*
 * Maps each ImageRecord to and from a CSV line through three field converters, one per property,
 * each carrying a column index, a column name, a string converter, a getter and a setter.
 */
package com.garrolor.simplescana.data.csvtables

import com.garrolor.simplescana.common.data.csv.records.BaseRecordConverter
import com.garrolor.simplescana.common.data.csv.records.RecordFieldConverter
import com.garrolor.simplescana.common.data.csv.records.RecordFieldConverterInterface
import com.garrolor.simplescana.common.data.csv.typeConverters.CsvSaveStringConverter

class ImageRecordLineConverter : BaseRecordConverter<ImageRecord>(
	Fields.asArray,
	{ ImageRecord() }
) {
	class Fields {
		companion object {
			var name =
				RecordFieldConverter<ImageRecord, String>(
					0,
					"name",
					CsvSaveStringConverter.instance,
					{ it.name },
					{ r, v -> r.name = v })

			var originalPath =
				RecordFieldConverter<ImageRecord, String>(
					1,
					"originalPath",
					CsvSaveStringConverter.instance,
					{ it.originalPath },
					{ r, v -> r.originalPath = v })

			var resizedPath =
				RecordFieldConverter<ImageRecord, String>(
					2,
					"resizedPath",
					CsvSaveStringConverter.instance,
					{ it.resizedPath },
					{ r, v -> r.resizedPath = v })

			/**
			 * This stays below the three fields because companion properties initialize top to
			 * bottom; moved above them, the array would capture nulls. Its order matches the
			 * column indices 0, 1, 2.
			 */
			var asArray =
				arrayOf<RecordFieldConverterInterface<ImageRecord>>(
					name,
					originalPath,
					resizedPath
				)
		}
	}
}
