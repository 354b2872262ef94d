/*
 * Builds the outgoing command strings for one side of a transfer. Each command name starts with C
 * or S, chosen by the Direction passed in, followed by underscore-separated parts: a verb such as
 * Requ, Answ, Conf, Deny or Tout, then a subject. Packets.packetToString turns the name and any
 * data into the packet text. The companion converts between Instant and zone-less local date-time
 * text in the device's default zone.
 */
package com.garrolor.simplescana.transfer.tanIP

import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

class Commands(val typ: Direction) {

    /**
     * Client maps to C; Server, the only other Direction, maps to S.
     */
    val strTyp: String get() {
        return when(typ) {
            Direction.Client -> "C"
            else -> "S"
        }
    }

    companion object {
        /**
         * Parses the zone-less text with the pattern as a local date-time, then places it in the
         * system default zone; for the same pattern it reverses instantToString.
         */
        fun instantFromString(text: String, pattern: String): Instant {
            val id: ZoneId = ZoneId.systemDefault()
            val formatter = DateTimeFormatter.ofPattern(pattern).withZone(id)
            return LocalDateTime.parse(text, formatter).atZone(id).toInstant()
        }
        fun instantToString(instant: Instant, pattern: String): String {
            val id: ZoneId = ZoneId.systemDefault()
            val formatter = DateTimeFormatter.ofPattern(pattern).withZone(id)
            return instant.atZone(id).toLocalDateTime().format(formatter)
        }
    }

    /**
     * The refused command's name goes into the command itself, and the reason goes into the data.
     */
    fun deny(command: String, text: String): String {
        return Packets.packetToString("${strTyp}_Deny_$command",text)
    }

    /**
     * Unlike deny, the command name here travels as data after a fixed Tout command.
     */
    fun timeout(command: String): String {
        return Packets.packetToString("${strTyp}_Tout_",command)
    }

    fun requestTime(): String {
        return Packets.packetToString("${strTyp}_Requ_Time")
    }

    /**
     * The instant goes out as 14 digits, from year down to second, in local time with no zone.
     */
    fun answerTime(instant: Instant): String {
        return Packets.packetToString(
            "${strTyp}_Answ_Time",
            instantToString(instant,"yyyyMMddHHmmss"))
    }

    fun sendTableHead(tablename: String, records: Int): String {
        return Packets.packetToString(
            "${strTyp}_Requ_Hd_$tablename",
            records.toString())
    }

    fun sendTableRecord(tablename: String, record: String): String {
        return Packets.packetToString(
            "${strTyp}_Requ_Dat_$tablename",
            record)
    }

    fun sendTableFoot(tablename: String, records: Int): String {
        return Packets.packetToString(
            "${strTyp}_Requ_End_$tablename",
            records.toString())
    }

    /**
     * Sends -1 in the record-count slot that sendTableHead fills with a real count.
     */
    fun receiveTableHead(tablename: String): String {
        return Packets.packetToString(
            "${strTyp}_Requ_Hd_$tablename",
            "-1")
    }

    fun receiveTableRecord(tablename: String): String {
        return Packets.packetToString(
            "${strTyp}_Requ_Dat_$tablename")
    }

    fun receiveTableFoot(tablename: String): String {
        return Packets.packetToString(
            "${strTyp}_Requ_End_$tablename")
    }

    fun receiveFileHead(remoteDir: String, remoteName: String): String {
        return Packets.packetToString(
            "${strTyp}_Requ_RecFileHD",
            "$remoteDir;$remoteName")
    }

    fun receiveFileRecord(): String {
        return Packets.packetToString(
            "${strTyp}_Requ_RecFileDat")
    }

    fun receiveFileFoot(): String {
        return Packets.packetToString(
            "${strTyp}_Conf_RecFileEnd")
    }

    /**
     * The data holds directory, name, size in bytes and MD5 hex, in that order and separated by
     * semicolons; FileHash can supply the size and checksum.
     */
    fun sendFileHead(remoteDir: String, remoteName: String, fileSize: Long, md5Checksum: String): String {
        return Packets.packetToString(
            "${strTyp}_Requ_SndFileHD",
            "$remoteDir;$remoteName;$fileSize;$md5Checksum")
    }

    /**
     * Passes hexData through unchanged as the packet data.
     */
    fun sendFileRecord(hexData: String): String {
        return Packets.packetToString(
            "${strTyp}_Requ_SndFileDat",
            hexData)
    }

    fun sendFileFoot(): String {
        return Packets.packetToString(
            "${strTyp}_Conf_SndFileEnd")
    }
}
