/*
 * Runs FileImporter.actionImport as the only step of a Transferer bound to a live export screen's
 * views, against a local TanIP server, an FTP server or a documents provider, each serving the
 * same temporary folder. start() launches the app with a demo key, builds the export screen with
 * firstStart off and writes masterdata.csv into that folder. import() queues one TransferFile from
 * the remote name to masterdata.csv, starts the transfer, answers the folder picker when given
 * pick, and waits for the finish callback; assertImported checks result, status text, sound state
 * and every byte written.
 */
package com.garrolor.simplescana.common.data.transfer

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.garrolor.simplescana.AppTestRunner
import com.garrolor.simplescana.Device
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.ExportActivity
import com.garrolor.simplescana.activities.common.Request
import com.garrolor.simplescana.common.soundPlayer.SoundPlayer
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.config.connection.Connection
import documentsprovider.FolderDocumentsProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.apache.ftpserver.FtpServerFactory
import org.apache.ftpserver.listener.ListenerFactory
import org.apache.ftpserver.usermanager.impl.BaseUser
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tanipserver.TanIpServer
import java.io.File
import java.time.Duration

/** FileImporter.actionImport run as a Transferer step on the export screen's status and progress views. */
@RunWith(AppTestRunner::class)
class FileImporterTest {
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so no file survives
     * between tests.
     */
    @get:Rule val remote = TemporaryFolder()

    // every byte value, and more than one TanIP data packet (40 960 bytes)
    private val content = ByteArray(50000) { (it * 7).toByte() }
    private lateinit var device: Device
    private lateinit var screen: ExportActivity

    @Before
    fun start() {
        device = Device().grantPermissions().launch().demo()
        // the screen's views only: its own export does not start
        val controller = Robolectric.buildActivity(ExportActivity::class.java).create()
        // apply runs on the created activity before the next line carries it on through start and
        // resume.
        screen = controller.get().apply { firstStart = false }
        // Brought up to visible so the status, progress bar and progress text views handed to the
        // Transferer are attached and shown.
        controller.start().postCreate(null).resume().visible()
        File(remote.root, "masterdata.csv").writeBytes(content)
    }

    /** Imports remoteName into masterdata.csv; pick answers the folder picker. Returns the reported result. */
    private var soundQueued: Boolean? = null

    private fun import(remoteName: String, pick: ((FileImporter) -> Unit)? = null): Boolean {
        var result: Boolean? = null
        val job = SupervisorJob()
        val items = mutableListOf<Transferer.Item>()
        // The !! fails at once if the launched app has no current window handler; the work runs on
        // the main dispatcher under its own SupervisorJob.
        val transferer = Transferer(App.currentWindowHandler!!, job, Dispatchers.Main + job, items,
            screen.findViewById(R.id.statusText), screen.progress, screen.findViewById(R.id.progressBar),
            screen.findViewById(R.id.progressText), funJobFinishedNotify = { result = it; soundQueued = SoundPlayer.current.isLocked() })
        val importer = FileImporter(transferer)
        items += Transferer.Item(importer::actionImport)
        transferer.transferFiles += TransferFile("masterdata.csv", remoteName)
        transferer.doTransfer()
        // pick runs only after doTransfer(), as the local test waits for the running import to
        // open the picker.
        pick?.invoke(importer)
        device.waitFor { result != null }
        return result!!
    }

    private fun assertImported(pick: ((FileImporter) -> Unit)? = null) {
        assertTrue(import("masterdata.csv", pick))
        assertEquals(false, soundQueued)
        assertEquals(screen.getString(R.string.transfer_display_status_done), screen.findViewById<TextView>(R.id.statusText).text.toString())
        // The whole array must match, so any lost, repeated or reordered chunk fails.
        assertArrayEquals(content, App.getFile("masterdata.csv").readBytes())
    }

    @Test
    fun tanIpDownloadsTheFile() {
        // Port 0 is passed and the port actually used is read back from the started server.
        val server = TanIpServer(0, remote.root).apply { start() }
        try {
            App.config.connection.protocol.set(Connection.Protocols.TanIP)
            App.config.connection.tanIP.ip.set("127.0.0.1")
            App.config.connection.tanIP.port.set(server.port)
            assertImported()
            assertFalse(import("missing.csv"))
            // A missing remote file reports false and a dialog that names the file.
            assertTrue(device.dialogText(), device.dialogText().contains("missing.csv"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun ftpDownloadsTheFile() {
        val factory = FtpServerFactory()
        val listener = ListenerFactory().apply { serverAddress = "127.0.0.1"; port = 0 }.createListener()
        factory.addListener("default", listener)
        // Only host and port are set below, so the login relies on the app's FTP user and password
        // matching this user, whose home is the temporary folder.
        factory.userManager.save(BaseUser().apply { name = "123"; password = "123"; homeDirectory = remote.root.path })
        val server = factory.createServer().apply { start() }
        try {
            App.config.connection.protocol.set(Connection.Protocols.Ftp)
            App.config.connection.ftp.host.set("127.0.0.1")
            App.config.connection.ftp.port.set(listener.port)
            assertImported()
            assertFalse(import("missing.csv"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun localReadsTheFileFromThePickedFolder() {
        // Registers the provider under its authority and points it at the temporary folder.
        Robolectric.setupContentProvider(FolderDocumentsProvider::class.java, FolderDocumentsProvider.AUTHORITY).folder = remote.root
        App.config.connection.protocol.set(Connection.Protocols.Local)
        // the user picks the folder; the picker's result reaches the importer as its host activity passes it on
        val pickFolder = { importer: FileImporter ->
            // waits here, not in Device, which would start the picker's intent as one of the app's screens
            for (i in 0 until 600) {
                // Up to 600 rounds of 50 ms, about 30 seconds: each round advances the main
                // looper's clock, then really sleeps so work on other threads can go on, until the
                // screen has started an activity for result.
                if (shadowOf(screen).peekNextStartedActivityForResult() != null) break
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(50)
            }
            val picker = shadowOf(screen).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
            assertEquals(Request.ID.Picker.ordinal, picker.requestCode)
            importer.onActivityResult(screen, picker.requestCode, Activity.RESULT_OK, Intent().setData(FolderDocumentsProvider.treeUri))
        }
        assertImported(pickFolder)
        assertFalse(import("missing.csv", pickFolder))
    }
}
