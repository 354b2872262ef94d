/*
 * Holds one connection configuration, stored in the SharedPreferences file named by fileId: the
 * selected protocol, the auto-delete flag and the export file layout. The TanIP and Ftp settings
 * live in their own files derived from fileId, so each is read and written apart from this one.
 * The protocol is stored as its enum ordinal in text form through ProtocolsConverter, which also
 * maps it to a display label. transferItems puts the nested protocol sections and the plain values
 * together as one section.
 */
package com.garrolor.simplescana.data.config.connection

import android.content.Context
import android.content.SharedPreferences
import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.data.TypeConverterInterface
import com.garrolor.simplescana.common.data.config.valuetypes.BooleanValue
import com.garrolor.simplescana.common.data.config.valuetypes.GenericValue
import com.garrolor.simplescana.common.data.config.valuetypes.StringValue
import com.garrolor.simplescana.common.data.config.valuetypes.TransferItemInterface
import com.garrolor.simplescana.common.data.config.valuetypes.TransferSectionInterface
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.config.connection.protocols.Ftp
import com.garrolor.simplescana.data.config.connection.protocols.TanIP

class Connection(private val fileId: String, override val section: String) : TransferSectionInterface {

    /**
     * This must stay above the value fields. Kotlin runs property initializers in declaration
     * order, and every field below reads it.
     */
    private val preferences: SharedPreferences =
        App.languages.file.context.getSharedPreferences(fileId, Context.MODE_PRIVATE)


    /**
     * Values are stored by ordinal, so reordering or inserting constants would change which
     * protocol an already saved value means.
     */
    enum class Protocols { Ftp, BaseCOM, TanIP, Local, Tan }

    /**
     * Kept in the separate file "<fileId>.tanIP", e.g. "main.tanIP" for fileId "main"; ftp below
     * follows the same pattern.
     */
    val tanIP: TanIP = TanIP("$fileId.tanIP", "tanIP")

    val ftp: Ftp = Ftp("$fileId.ftp", "ftp")

    val protocol = ProtokollValue(preferences, "protocol", ProtocolsConverter.instance, Protocols.TanIP)

    val autodelete: BooleanValue = BooleanValue(preferences, "autodelete", false)

    val exportFilename: StringValue = StringValue(preferences, "exportFilename", "Export.csv")

    val exportHasHeader: BooleanValue = BooleanValue(preferences, "exportHasHeader", false)

    val exportFieldSeparator: StringValue = StringValue(preferences, "exportFieldSeparator", ";")

    val exportHeaderFormat: StringValue = StringValue(preferences, "exportHeaderFormat", "")

    val exportRecordFormat: StringValue = StringValue(preferences, "exportRecordFormat", "")

    class ProtokollValue(
        preferences: SharedPreferences,
        key: String,
        override val converter: ProtocolsConverter,
        defaultValue: Protocols
    ) : GenericValue<Protocols>(
        preferences,
        key,
        converter,
        defaultValue
    ) {

        // This is recomputed on every read from the current stored value, so it reflects later
        // changes.
        val displayValue: String
            get() {
                return converter.toDisplay(value)
            }
    }

    class ProtocolsConverter : TypeConverterInterface<Protocols, String> {
        override fun toSelf(foreign: String): Protocols {
            // Parses the stored ordinal, e.g. "2" gives TanIP. A non-numeric string throws
            // NumberFormatException, and a number outside 0..4 throws
            // ArrayIndexOutOfBoundsException.
            return Protocols.values()[foreign.toInt()]
        }

        override fun toForeign(self: Protocols): String {
            return self.ordinal.toString()
        }

        fun toDisplay(protokolle: Protocols): String {
            return when (protokolle) {
                Protocols.Ftp -> Globals.getString(R.string.protokolle_ftp)
                Protocols.BaseCOM -> Globals.getString(R.string.protokolle_baseCom)
                Protocols.TanIP -> Globals.getString(R.string.protokolle_tcp)
                Protocols.Local -> Globals.getString(R.string.protokolle_lokal)
                Protocols.Tan -> Globals.getString(R.string.protokolle_tan)
            }
        }

        companion object {
            /**
             * One converter is shared by all values because it holds no state.
             */
            val instance: ProtocolsConverter = ProtocolsConverter()
        }
    }

    /**
     * Declared last so that every field it lists is already initialized; the protocol sections go
     * in as items next to the plain values.
     */
    override val transferItems: List<TransferItemInterface> =
        listOf(
            tanIP,
            ftp,
            protocol,
            autodelete,
            exportFilename,
            exportHasHeader,
            exportFieldSeparator,
            exportHeaderFormat,
            exportRecordFormat,
        )
}
