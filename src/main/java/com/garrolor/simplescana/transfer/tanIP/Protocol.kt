/*
 * Moves one file over an already open socket using a request-and-confirm exchange. Each step sends
 * a command through the shared Connection, then reads the reply through a Communicator and checks
 * it before going on. A download reads size and hash from the head reply, asks for records until
 * that many bytes are written, then compares the local MD5 with the remote hash. An upload sends
 * size and MD5 in its head, then streams hex-encoded chunks, waiting for a confirmation after
 * each. Both send a foot command last, and turn I/O and deny exceptions into an error
 * ProtocolResult.
 */
package com.garrolor.simplescana.transfer.tanIP

import android.util.Log
import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.data.bytes.BytesCv
import com.garrolor.simplescana.common.extensions.getMessage
import com.garrolor.simplescana.data.Strings
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.Socket

class Protocol(
    val socket: Socket,
    val direction: Direction,
    val rxTimeout: Int) {
    /**
     * Built on first use and then shared by both transfer methods and by every Communicator they
     * create.
     */
    val connection by lazy { Connection(socket) }
    val commands by lazy { Commands(direction) }

    /** file download */
    fun download(
        targetPath: String,
        remoteDir: String,
        remoteFilename: String,
        funProgress: (Long, Long) -> Unit = { _, _ -> }
    ): ProtocolResult {
        Log.d(TAG, "download called")

        try {
            val communicator = Communicator(connection, commands, rxTimeout)

            // Declared outside the use block so the last reply is still available for the hash
            // check after the file is closed.
            var packet: Packet

            var fileSize: Long
            var fileHash: String

            // Creates or truncates the target file; use closes it before hashing, so the hash
            // covers every written byte.
            FileOutputStream(targetPath).use { out ->
                connection.send(commands.receiveFileHead(remoteDir = remoteDir, remoteName = remoteFilename))

                //  RX packet
                packet = communicator.incomingPacket()
                // The deny check runs before the command and value checks, so a refusal from the
                // remote side is reported as such rather than as a wrong packet.
                communicator.throwIfDenyPacket(packet)

                communicator.throwDenyIfNot(
                    packet,
                    mustBeCmd = "S_Conf_RecFileHD",
                    Strings.get(R.string.transfer_tanIP_wrongPacket)
                )
                communicator.throwDenyIfNot(
                    packet,
                    mustBeVal = true,
                    Strings.get(R.string.transfer_tanIP_userCancel))

                // The head data is "size;hash", e.g. "81920;abc" gives fileSize 81920 and fileHash
                // "abc".
                val head = packet.data.split(";")
                fileSize = head[0].toLong()
                fileHash = head[1]

                // The channel position counts the bytes written so far, so the remote side decides
                // record sizes; e.g. 81920 bytes in 40960-byte records takes two requests, and a
                // size of 0 requests none.
                while (out.channel.position() < fileSize) {
                    funProgress(out.channel.position(), fileSize)

                    connection.send(commands.receiveFileRecord())

                    //  RX packet
                    packet = communicator.incomingPacket()
                    communicator.throwIfDenyPacket(packet)

                    communicator.throwDenyIfNot(
                        packet,
                        mustBeCmd = "S_Conf_RecFileDat",
                        Strings.get(R.string.transfer_tanIP_wrongPacket)
                    )
                    communicator.throwDenyIfNot(
                        packet,
                        mustBeVal = true,
                        Strings.get(R.string.transfer_tanIP_userCancel))

                    // Record data arrives as hex text, two characters per byte, and is decoded
                    // before writing.
                    out.write(BytesCv.fromHexString(packet.data))
                }

                funProgress(fileSize, fileSize)
            }

            val localFileHash = FileHash.getMd5FileHash(targetPath)

            val isHashOk = localFileHash == fileHash

            Log.d(TAG, "download local fileHash = $localFileHash")
            Log.d(TAG, "download remote fileHash = $fileHash")
            Log.d(TAG, "download isHashOk = $isHashOk")

            // A hash mismatch aborts here, so the foot below is only sent after a verified file.
            communicator.throwDenyIfNot(
                packet,
                mustBeVal = isHashOk,
                Strings.get(R.string.transfer_tanIP_fileHashDiffers))

            connection.send(commands.receiveFileFoot())

            return ProtocolResult.success()
        } catch (ex: FileNotFoundException) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // get its own log line; every handler returns an error result instead of rethrowing.
            Log.e(FileHash.TAG, "FileNotFoundException: " + ex.message, ex)

            return ProtocolResult.error(getMessage(ex))
        } catch (ex: IOException) {
            Log.e(FileHash.TAG, "IOException: " + ex.message, ex)

            return ProtocolResult.error(getMessage(ex))
        } catch (ex: TxDenyException) {
            Log.e(FileHash.TAG, "TxDenyException: " + ex.message, ex)

            return ProtocolResult.error(getMessage(ex))
        } catch (ex: RxDenyException) {
            Log.e(FileHash.TAG, "RxDenyException: " + ex.message, ex)

            return ProtocolResult.error(getMessage(ex))
        }
    }

    /** file upload */
    fun upload(
        sourcePath: String,
        remoteDir: String,
        remoteFilename: String,
        funProgress: (Long, Long) -> Unit = { _, _ -> }
    ): ProtocolResult {
        Log.d(TAG, "upload called")

        val sourceFile = File(sourcePath)
        // Checked before any command is sent, so a missing file never reaches the remote side.
        if (!sourceFile.exists()) {
            Log.e(TAG, "File does not exists: $sourcePath")
            return ProtocolResult.error("File does not exists: $sourcePath")
        }

        try {
            val communicator = Communicator(connection, commands, rxTimeout)

            var fileSize = sourceFile.length()
            // The hash is computed before the head is sent because the head carries it; a null
            // hash stops the upload with no traffic.
            val fileHash = FileHash.getMd5FileHash(sourcePath) ?: return ProtocolResult.error("getMd5FileHash failed.")

            FileInputStream(sourceFile).use { inputStream ->
                connection.send(commands.sendFileHead(
                    remoteDir = remoteDir,
                    remoteName = remoteFilename,
                    fileSize = fileSize,
                    md5Checksum = fileHash
                ))

                //  RX packet
                val packet = communicator.incomingPacket()
                communicator.throwIfDenyPacket(packet)

                communicator.throwDenyIfNot(
                    packet,
                    "S_Conf_SndFileHD",
                    Strings.get(R.string.transfer_tanIP_wrongPacket)
                )
                communicator.throwDenyIfNot(
                    packet,
                    true,
                    Strings.get(R.string.transfer_tanIP_userCancel))

                // Each record carries at most 40960 bytes, which is 81920 hex characters.
                val buffer = ByteArray(40960)
                // The position advances by each read, so the loop ends once fileSize bytes are
                // consumed.
                while (inputStream.channel.position() < fileSize) {
                    funProgress(inputStream.channel.position(), fileSize)

                    val readCount = inputStream.read(buffer, 0, buffer.size)

                    // A short last read is trimmed so stale bytes from the previous chunk are not
                    // sent; e.g. 100000 bytes go as 40960, 40960 and 18080.
                    val data = BytesCv.toHexString(if (readCount < buffer.size) {
                        buffer.copyOf(readCount)
                    } else buffer)
                    connection.send(
                        commands.sendFileRecord(data))

                    //  RX packet
                    val recordPacket = communicator.incomingPacket()
                    communicator.throwIfDenyPacket(recordPacket)

                    communicator.throwDenyIfNot(
                        recordPacket,
                        "S_Conf_SndFileDat",
                        Strings.get(R.string.transfer_tanIP_wrongPacket)
                    )
                    communicator.throwDenyIfNot(
                        recordPacket,
                        true,
                        Strings.get(R.string.transfer_tanIP_userCancel))
                }

                funProgress(fileSize, fileSize)
            }

            // Sent after the stream is closed; no reply to the foot is read.
            connection.send(commands.sendFileFoot())

            return ProtocolResult.success()
        } catch (ex: FileNotFoundException) {
            Log.e(TAG, "FileNotFoundException: " + ex.message, ex)

            return ProtocolResult.error(getMessage(ex))
        } catch (ex: IOException) {
            Log.e(TAG, "IOException: " + ex.message, ex)

            return ProtocolResult.error(getMessage(ex))
        } catch (ex: TxDenyException) {
            Log.e(TAG, "TxDenyException: " + ex.message, ex)

            return ProtocolResult.error(getMessage(ex))
        } catch (ex: RxDenyException) {
            Log.e(TAG, "RxDenyException: " + ex.message, ex)

            return ProtocolResult.error(getMessage(ex))
        }
    }

    companion object {
        const val TAG = "Protocol"
    }
}
