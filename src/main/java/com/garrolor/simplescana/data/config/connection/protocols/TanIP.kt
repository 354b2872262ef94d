/*
 * Keeps the TanIP connection settings (address, port, connection timeout and receive timeout) in a
 * SharedPreferences file of its own, named by fileId, which Connection builds as "<its
 * fileId>.tanIP". Like Ftp, it is both a section that lists these values in transferItems and an
 * item within Connection. It hands the work of adding and reading the section to TransferSection,
 * with itself as the target.
 */
package com.garrolor.simplescana.data.config.connection.protocols

import android.content.Context.MODE_PRIVATE
import com.garrolor.simplescana.common.data.config.ConfigTransaction
import com.garrolor.simplescana.common.data.config.valuetypes.IntValue
import com.garrolor.simplescana.common.data.config.valuetypes.StringValue
import com.garrolor.simplescana.common.data.config.valuetypes.TransferItemInterface
import com.garrolor.simplescana.common.data.config.valuetypes.TransferSectionInterface
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.config.configfile.ConfigSectionRecord
import com.garrolor.simplescana.data.config.configfile.TransferSection

class TanIP(private val fileId: String, override val section: String) : TransferSectionInterface,
    TransferItemInterface {

    private val preferences =
        App.languages.file.context.getSharedPreferences(fileId, MODE_PRIVATE)

    val ip = StringValue(preferences, "ip", "127.0.0.1")

    val port = IntValue(preferences, "port", 51000)

    val connectionTimeout = IntValue(preferences, "connectionTimeout", 3000)

    val rxTimeout = IntValue(preferences, "rxTimeout", 7000)

    /**
     * Listed after the four values so that they are initialized when the list is built.
     */
    override val transferItems: List<TransferItemInterface> =
        listOf(
            ip,
            port,
            connectionTimeout,
            rxTimeout
        )

    override fun sectionAdd(section: ConfigSectionRecord) = TransferSection.sectionAdd(this, section)

    override fun sectionRead(transaction: ConfigTransaction, section: ConfigSectionRecord) =
        TransferSection.sectionRead(this, transaction, section)

    override fun sectionReadDefault(transaction: ConfigTransaction) = TransferSection.sectionReadDefault(this, transaction)
}
