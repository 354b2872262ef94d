/*
 * Gathers the settings storage objects under one root and gives each an id made of the "settings"
 * prefix and its own name, such as "settings.license". The five section objects are built when a
 * Config is constructed. The fields record is built on first use, and configfile builds a new
 * table on every read.
 */
package com.garrolor.simplescana.data.config

import com.garrolor.simplescana.common.data.config.valuetypes.TransferSectionInterface
import com.garrolor.simplescana.data.config.collection.FieldsRecord
import com.garrolor.simplescana.data.config.common.Common
import com.garrolor.simplescana.data.config.configfile.ConfigSectionRecord
import com.garrolor.simplescana.data.config.connection.Connection
import com.garrolor.simplescana.data.config.cortex.Cortex
import com.garrolor.simplescana.data.config.license.License
import com.garrolor.simplescana.data.config.passwords.Passwords
import com.garrolor.simplescana.data.json.JsonRecord
import com.garrolor.simplescana.data.json.JsonTable

class Config {
    private val fileId = "settings"

    val license = License("$fileId.license","license")
    val cortex = Cortex("$fileId.cortex","cortex")
    val common = Common("$fileId.common","common")
    val connection = Connection("$fileId.connection","connection")
    val passwords = Passwords("$fileId.passwords","passwords")
    /**
     * Only common, connection and passwords are listed here; license and cortex are left out of
     * this list.
     */
    val sections: List<TransferSectionInterface> = listOf(common, connection, passwords)

    /**
     * Built on the first read of fields, and that same JsonRecord is returned on later reads.
     */
    val fields by lazy {
        JsonRecord(
            "$fileId.fields",
            { FieldsRecord() }
        )
    }

    /**
     * This is a getter, so every read constructs a new JsonTable; keep one reference when several
     * calls must act on the same table.
     */
    val configfile get() = JsonTable(
        "$fileId.configfile",
        { ConfigSectionRecord() }
    )
}
