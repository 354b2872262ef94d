/*
 * Parses a received character stream into Packet objects, builds outgoing frames, and reads
 * underscore-separated fields of a command. get scans with a three-state machine: it waits for
 * STX, collects cmd until DATASEP or ETX, then collects data until ETX. Payloads stay escaped, so
 * callers unpack them through Packet, while packetToString is the sending side and escapes data on
 * the way out. getCmdField and getDenyData treat cmd as fields split by '_', and rx_Answ_Time
 * applies a received timestamp to the device clock.
 */
package com.garrolor.simplescana.transfer.tanIP

import android.util.Log
import com.google.android.things.device.TimeManager
import com.garrolor.simplescana.R
import com.garrolor.simplescana.data.Strings
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

class Packets {
    companion object {
        const val TAG = "Packets"

        /*
                 get packets from charStream
                 packets found start with STX and ends with ETX = "§"xxxxxxx"="xxxxxxxx(RS)"$"
                 cmd before optional data
                */
        fun get(data: String): List<Packet> {
            Log.d("Connection", "get called")
            val packets = java.util.ArrayList<Packet>()
            if (data.isEmpty()) {
                Log.d("Connection", "get data.isEmpty")
                return packets
            }
            var tmpCMD: StringBuilder = StringBuilder()
            var tmpCMDData: StringBuilder = StringBuilder()
            var p: Packet = Packet()
            // State 0 waits for STX, state 1 collects the command and state 2 collects the data.
            var state = 0
            for (i in data.indices) {
                when (state) {
                    0 ->  //zero, wait for STX
                        if (data[i] == Packet.STX) {
                            state = 1
                            tmpCMD = StringBuilder()
                            tmpCMDData = StringBuilder()
                        }

                    1 -> { //get cmd
                        if (data[i] == Packet.ETX) {
                            p = Packet()
                            p.cmd = tmpCMD.toString()
                            p.data = ""
                            Log.d("Connection", "get packet added")
                            packets.add(p)
                            state = 0
                        } else if (data[i] == Packet.DATASEP) {
                            p = Packet()
                            p.cmd = tmpCMD.toString()
                            state = 2
                        } else {
                            // An STX seen here is appended like any other character, so a frame
                            // does not restart in the middle of a command.
                            tmpCMD.append(data[i])
                        }
                    }

                    2 -> { //get data
                        if (data[i] == Packet.ETX) {
                            p.data = tmpCMDData.toString()
                            packets.add(p)
                            state = 0
                        } else {
                            // A '=' in the payload stays in data because only ETX ends this state,
                            // and a frame with no ETX before the input ends is dropped.
                            tmpCMDData.append(data[i])
                        }
                    }

                    else -> state = 0
                }
            }
            return packets
        }

        fun rx_Answ_Time(p: Packet) {
            // The data must be exactly 14 characters in the yyyyMMddHHmmss layout, and a wrong
            // length throws with a localized message. A value of the right length that does not
            // fit the pattern throws from parse.
            if (p.data.length != 14) {
                throw IllegalArgumentException(
                    Strings.get(
                        R.string.transfer_tanIP_wrongLengthOfData,
                        p.data.length.toString(), "14"
                    )
                )
            }
            val dateTimeFormatter =
                DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneId.systemDefault())
            val newTime = LocalDateTime.parse(p.data.substring(0, 14), dateTimeFormatter)
            // The timestamp is read as local time in the device's default zone, then converted to
            // epoch milliseconds for TimeManager.
            val zonedTime = newTime.atZone(ZoneId.systemDefault())
            val instant = zonedTime.toInstant()

            val timeManager = TimeManager.getInstance()
            timeManager.setTime(instant.toEpochMilli())
        }


        fun getCmdField(p: Packet, fieldIdx: Int): String = getCmdField(p.cmd, fieldIdx)
        fun getCmdField(cmd: String, fieldIdx: Int): String =
            getCmdField(cmd, fieldIdx, fieldIdx)

        fun getCmdField(p: Packet, fieldAIdx: Int, fieldBIdx: Int): String =
            getCmdField(p.cmd, fieldAIdx, fieldBIdx)

        fun getCmdField(cmd: String, fieldAIdx: Int, fieldBIdx: Int): String {
            if (cmd.isEmpty()) return ""

            val ret = StringBuilder()
            var fieldIdx = 0

            // fieldIdx counts the underscores seen so far, so each '_' starts the next field. For
            // "A_B_C" with range 1..1, the first '_' is skipped, 'B' is kept and the second '_'
            // moves past the range, giving "B"; range 0..1 gives "A_B".
            for (i in cmd.indices) {
                if ('_' == cmd[i]) fieldIdx++
                if (fieldAIdx <= fieldIdx && fieldIdx <= fieldBIdx) {
                    if (!('_' == cmd[i] && fieldIdx == fieldAIdx)) ret.append(cmd[i])
                }
            }
            return ret.toString()
        }

        /**
         * create new packet with given CMD
         * @param cmd: String
         * @param unpackedData: String = ""
         * @return packetString
         */
        fun packetToString(cmd: String, unpackedData: String = ""): String {
            // Without data the frame has no DATASEP, which matches the ETX-in-cmd branch of get.
            return if (unpackedData.isEmpty()) Packet.STX.toString() + cmd + Packet.ETX
            else Packet.STX.toString() + cmd + Packet.DATASEP + Packet.packData(unpackedData) + Packet.ETX
        }

        /**
         * Answer denied to request
         */
        fun getDenyData(p: Packet): Packet {
            val ret = Packet()
            // Drops the first two fields and the '_' after them: "A_B_C" gives the prefix "A_B_"
            // and cmd "C". A cmd with fewer than three fields, such as "A_B", makes substring
            // throw because the prefix is longer than the cmd.
            val prefix = getCmdField(p, 0, 1) + '_'
            ret.cmd = p.cmd.substring(prefix.length)
            // The data is copied while still escaped.
            ret.data = p.data
            return ret
        }
    }
}
