/*
 * Holds one persisted scan-engine choice between ZXing and Cortex in a private preferences file
 * named by fileId. Common builds that name as "<fileId>.scanengine" and passes ZXing as the
 * default. The choice goes through an ordinal-string converter and is the single entry of
 * transferItems. Adding, reading and default-reading the section are delegated to TransferSection
 * with this object.
 */
package com.garrolor.simplescana.data.config.common

import android.content.Context
import android.content.SharedPreferences
import com.garrolor.simplescana.common.data.TypeConverterInterface
import com.garrolor.simplescana.common.data.config.ConfigTransaction
import com.garrolor.simplescana.common.data.config.valuetypes.GenericValue
import com.garrolor.simplescana.common.data.config.valuetypes.TransferItemInterface
import com.garrolor.simplescana.common.data.config.valuetypes.TransferSectionInterface
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.config.configfile.ConfigSectionRecord
import com.garrolor.simplescana.data.config.configfile.TransferSection

class Scanengine(
	private val fileId: String,
	override val section: String,
	private val defaultEnum: Enum
): TransferSectionInterface, TransferItemInterface{

	private val preferences: SharedPreferences = App.languages.file.context.getSharedPreferences(fileId, Context.MODE_PRIVATE)
	/**
	 * Saved values are ordinals, so inserting or reordering constants would change which engine an
	 * existing stored value selects.
	 */
	enum class Enum{
		ZXing,
		Cortex
	}
	// Stores the enum value as its ordinal string
	class EnumConverter : TypeConverterInterface<Enum, String> {
		/**
		 * Parses "1" to Cortex; a non-numeric string or an index other than 0 or 1 throws.
		 */
		override fun toSelf(foreign: String): Enum = Enum.values()[foreign.toInt()]
		override fun toForeign(self: Enum): String = self.ordinal.toString()
		companion object {
			val instance = EnumConverter()
		}
	}
	val enum = GenericValue(preferences, "enum", EnumConverter.instance, defaultEnum)
	override val transferItems = listOf(enum)
	override fun sectionAdd(section: ConfigSectionRecord) = TransferSection.sectionAdd(this,section)
	override fun sectionRead(transaction: ConfigTransaction, section: ConfigSectionRecord) = TransferSection.sectionRead(this,transaction,section)
	override fun sectionReadDefault(transaction: ConfigTransaction) = TransferSection.sectionReadDefault(this,transaction)
}
