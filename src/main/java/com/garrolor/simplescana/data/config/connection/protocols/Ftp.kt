/*
 * Keeps the FTP settings (host, port, user, password, root directory and active mode) in their own
 * SharedPreferences file named by fileId. The same object acts as a section, whose transferItems
 * list these values, and as an item inside Connection. Adding, reading and default-reading of the
 * section are all passed to TransferSection with this object as the target.
 */
package com.garrolor.simplescana.data.config.connection.protocols

import android.content.Context.MODE_PRIVATE
import com.garrolor.simplescana.common.data.config.ConfigTransaction
import com.garrolor.simplescana.common.data.config.valuetypes.BooleanValue
import com.garrolor.simplescana.common.data.config.valuetypes.IntValue
import com.garrolor.simplescana.common.data.config.valuetypes.StringValue
import com.garrolor.simplescana.common.data.config.valuetypes.TransferItemInterface
import com.garrolor.simplescana.common.data.config.valuetypes.TransferSectionInterface
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.config.configfile.ConfigSectionRecord
import com.garrolor.simplescana.data.config.configfile.TransferSection

class Ftp(private val fileId: String, override val section: String) : TransferSectionInterface, TransferItemInterface {

    /**
     * This must come before the values below, which read it while they are initialized.
     */
    private val preferences =
        App.languages.file.context.getSharedPreferences(fileId, MODE_PRIVATE)

    val host = StringValue(preferences, "host", "127.0.0.1")

    val port = IntValue(preferences, "port", 21)

    val user = StringValue(preferences, "user", "123")

    val rootDir = StringValue(preferences, "rootDir", "")

    val password = StringValue(preferences, "password", "123")

    val activemode = BooleanValue(preferences, "activemode", true)


    /**
     * Placed after the values it lists; moving it above them would fill the list with fields that
     * are not yet initialized.
     */
    override val transferItems: List<TransferItemInterface> =
        listOf(
            host,
            port,
            user,
            rootDir,
            password,
            activemode
        )

    override fun sectionAdd(section: ConfigSectionRecord) = TransferSection.sectionAdd(this, section)

    override fun sectionRead(transaction: ConfigTransaction, section: ConfigSectionRecord) =
        TransferSection.sectionRead(this, transaction, section)

    override fun sectionReadDefault(transaction: ConfigTransaction) = TransferSection.sectionReadDefault(this, transaction)
}
