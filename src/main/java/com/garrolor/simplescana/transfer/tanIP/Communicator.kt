/*
 * Reads incoming packets over a Connection and answers faults with Deny packets built by Commands.
 * Incoming text is collected until a packet end marker arrives and is then split into packets.
 * Callers then check whether the peer sent a Deny, or refuse unexpected input themselves, which
 * sends a Deny and throws.
 */
package com.garrolor.simplescana.transfer.tanIP

import android.util.Log
import com.garrolor.simplescana.R
import com.garrolor.simplescana.data.Strings

class Communicator(
    val connection: Connection,
    val commands: Commands,
    val rxTimeout: Int)
{
    companion object {
        const val TAG = "Communicator"
    }

    fun incomingPackets(): List<Packet> {
        Log.d(Connection.TAG,"incomingPackets called")
        val sb = StringBuilder()
        // read until a packet end marker has arrived
        while (!contains(sb, Packet.ETX)) {
            // Throws TimeoutException if nothing arrives within rxTimeout ms, so a peer that stops
            // mid-packet ends the loop.
            connection.incoming(rxTimeout)
            connection.receive()
            sb.append(connection.getReceived())
        }
        val result = sb.toString()
        Log.d(Connection.TAG, "incomingPackets data = $result")
        // One read can hold several packets, hence a list.
        val packets = Packets.get(result)
        Log.d(Connection.TAG, "incomingPackets packets = ${packets.size}")
        return packets
    }

    fun contains(sb: StringBuilder, find: Char): Boolean {
        for (i in 0 until sb.length) {
            if (sb[i] == find) return true
        }
        return false
    }

    fun incomingPacket(): Packet {
        val packets = incomingPackets()
        // Any count other than one, zero included, sends a Deny with an empty command field and
        // throws TxDenyException.
        throwDenyIfNot(null, packets.size == 1,
            Strings.get(R.string.transfer_tanIP_wrongPacketsCount,
                packets.size.toString()
            )
        )
        return packets[0]
    }

    fun throwIfDenyPacket(packet: Packet) {
        if (Packets.getCmdField(packet, 1).equals("Deny", true)) {
            val denyAfterCommand = Packets.getCmdField(packet, 2)
            throw RxDenyException(denyAfterCommand, packet.getUnpackedData())
        }
    }

    fun throwDenyIfNot(rxPacket: Packet, mustBeCmd: String, denyText: String) {
        throwDenyIfNot(rxPacket, rxPacket.cmd.equals(mustBeCmd, ignoreCase = true), denyText)
    }

    /**
     * The Deny goes to the peer before the throw; a null packet gives an empty command name.
     */
    fun throwDenyIfNot(rxPacket: Packet?, mustBeVal: Boolean, denyText: String) {
        if (mustBeVal) return
        val denyAfterCommand = rxPacket?.let { Packets.getCmdField(it, 2) } ?: ""
        connection.send(commands.deny(denyAfterCommand, denyText))
        throw TxDenyException(denyAfterCommand, denyText)
    }
} /*Class End*/
