/*
 * Runs the export screen end to end on a simulated device and checks the file that reaches each
 * target. Each test follows the same order. mainMenu reaches the main menu, collectTwo stores the
 * two records, settings commits the protocol and target, and export opens ExportActivity and waits
 * for the closing dialog. The written bytes are then decoded as windows-1252 and compared with
 * defaultLines, and the test checks the status text and whether the collection was cleared. Any
 * server a test starts is stopped in finally, so a failed assertion does not leave its port bound.
 */
package com.garrolor.simplescana.activities

import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garrolor.simplescana.AppTestRunner
import com.garrolor.simplescana.Device
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.collect.CollectActivity
import com.garrolor.simplescana.activities.common.HelpActivity
import com.garrolor.simplescana.activities.settings.connection.OptionsActivity
import com.garrolor.simplescana.common.data.config.ConfigTransaction
import com.garrolor.simplescana.common.extensions.UUIDTools
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.collection.CollectionRecordRecord
import com.garrolor.simplescana.data.config.connection.Connection.Protocols
import mediaprovider.MediaStoreProvider
import org.apache.ftpserver.FtpServerFactory
import org.apache.ftpserver.listener.ListenerFactory
import org.apache.ftpserver.usermanager.impl.BaseUser
import org.apache.ftpserver.usermanager.impl.WritePermission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.threeten.bp.Instant
import tanipserver.TanIpServer
import java.math.BigDecimal
import java.net.ServerSocket

/**
 * AppTestRunner gives each test its own sandbox, so App.collection and App.config start empty
 * every time. emptyCollectionIsRefused and the record counts rely on that.
 */
@RunWith(AppTestRunner::class)
class ExportTest {
    @get:Rule val temp = TemporaryFolder()

    /** The two records, as the default format writes them: date (UTC), field 1, field 2, article, quantity. */
    private val defaultLines = "01.02.2024 10:11:12;A1;B2;4001234567890;1.234,5678\r\n" +
        "01.02.2024 10:12:00;Ä-2;x;ABC-1;3\r\n"

    /** Fresh start: the demo key taken on the licence screen, the demo notice confirmed: the main menu. */
    private fun mainMenu(): Device {
        val device = Device().grantPermissions().launch()
        device.click(R.id.buttonDemo).dialogClick(R.id.buttonYes)
        // The demo notice does not always show; when a dialog is still up after the demo key, it
        // is confirmed with OK so the main menu is on top.
        if (device.dialog != null) device.dialogClick(R.id.buttonOk)
        assertTrue(device.top is MainmenuActivity)
        return device
    }

    /** Opens the collect screen, stores two records as its save() does, and goes back to the main menu. */
    private fun Device.collectTwo(): Device {
        click(R.id.buttonCollect)
        assertTrue(top is CollectActivity)
        // The values trace into defaultLines. For example, 2024-02-01T10:11:12Z becomes 01.02.2024
        // 10:11:12 and 1234.5678 becomes 1.234,5678. Ä-2 checks that a non-ASCII character
        // survives the windows-1252 encoding.
        for ((date, values) in listOf("2024-02-01T10:11:12Z" to listOf("A1", "B2", "4001234567890", "1234.5678"),
                                      "2024-02-01T10:12:00Z" to listOf("Ä-2", "x", "ABC-1", "3"))) {
            App.collection.add(CollectionRecordRecord().apply {
                id = UUIDTools.create(); entryDate = Instant.parse(date)
                field1 = values[0]; field2 = values[1]; article = values[2]; quantity = BigDecimal(values[3])
            })
            CollectActivity.Merger.merge()
            App.collection.write()
        }
        // Back is clicked until the main menu is on top. The export button is enabled only once
        // records exist; emptyCollectionIsRefused shows it disabled when the collection is empty.
        while (top !is MainmenuActivity) click(R.id.buttonBack)
        assertTrue(view<View>(R.id.buttonExport).isEnabled)
        return this
    }

    /**
     * The block only adds values; commit runs after it, so all the values change together before
     * the next export starts.
     */
    private fun settings(block: ConfigTransaction.() -> Unit) = ConfigTransaction().apply(block).commit()

    /**
     * Binds port 0 so the system picks a free port, then closes the socket and returns the number.
     * The port is free at that moment but not reserved.
     */
    private fun freePort() = ServerSocket(0).use { it.localPort }

    /** Main menu → Export; waits for the end of the transfer (the success question or the error dialog). */
    private fun Device.export(): Device {
        click(R.id.buttonExport)
        assertTrue(top is ExportActivity)
        // waitFor throws an AssertionError with the screen's texts if no dialog shows within its
        // default 30 seconds.
        return waitFor { dialog != null }
    }

    private fun Device.status() = view<TextView>(R.id.statusText).text.toString()

    private fun Device.clickText(text: String): Device {
        // Depth-first search for the first TextView whose text matches exactly. If none matches,
        // the !! below throws.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(top.window.decorView)!!.performClick()
        return settle()
    }

    @Test
    fun exportOverTanIpAsksToClear() {
        val folder = temp.newFolder()
        // Port 0 lets the server pick its own port; server.port is read back for the settings.
        val server = TanIpServer(0, folder).apply { start() }
        try {
            val device = mainMenu().collectTwo()
            settings {
                add(App.config.connection.protocol, Protocols.TanIP)
                add(App.config.connection.tanIP.ip, "127.0.0.1")
                add(App.config.connection.tanIP.port, server.port)
            }
            device.export()
            assertEquals(device.app.getString(R.string.transfer_display_dialogClear), device.dialogText())
            assertEquals(device.app.getString(R.string.transfer_display_status_done), device.status())
            assertEquals("100 %", device.view<TextView>(R.id.progressText).text.toString())
            // No exportFilename is set here, so the file is written as Export.csv.
            assertEquals(defaultLines, String(folder.resolve("Export.csv").readBytes(), charset("windows-1252")))
            // Answering Yes to the clear question empties the collection.
            device.dialogClick(R.id.buttonYes)
            assertTrue(App.collection.records.isEmpty())
        } finally {
            server.stop()
        }
    }

    @Test
    fun exportOverFtpClearsWithAutodelete() {
        val home = temp.newFolder()
        val port = freePort()
        val factory = FtpServerFactory()
        factory.addListener("default", ListenerFactory().apply { this.port = port; serverAddress = "127.0.0.1" }.createListener())
        factory.userManager.save(BaseUser().apply {
            name = "123"; password = "123"; homeDirectory = home.absolutePath; authorities = listOf(WritePermission())
        })
        val server = factory.createServer().apply { start() }
        try {
            val device = mainMenu().collectTwo()
            settings {
                add(App.config.connection.protocol, Protocols.Ftp)
                add(App.config.connection.autodelete, true)
                add(App.config.connection.exportFilename, "Inventur.csv")
                add(App.config.connection.ftp.host, "127.0.0.1")
                add(App.config.connection.ftp.port, port)
            }
            // With autodelete no question is asked, so the test waits for the collection to empty
            // instead of waiting for a dialog.
            device.click(R.id.buttonExport).waitFor { App.collection.records.isEmpty() }
            assertEquals(device.app.getString(R.string.transfer_display_status_done), device.status())
            assertEquals(defaultLines, String(home.resolve("Inventur.csv").readBytes(), charset("windows-1252")))
        } finally {
            server.stop()
        }
    }

    @Test
    fun exportToLocalDownloads() {
        // The provider is registered before launch. Its root shows where a Local export lands on
        // disk, while readDownload reads the same file back through queries.
        val media = Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        val device = mainMenu().collectTwo()
        settings { add(App.config.connection.protocol, Protocols.Local) }
        device.export()
        assertEquals(device.app.getString(R.string.transfer_display_dialogClear), device.dialogText())
        assertEquals(defaultLines, String(readDownload(device, "Export.csv"), charset("windows-1252")))
        assertTrue(media.root.resolve("Download/SimpleScan/Export.csv").exists())
    }

    /** Reads a file back from Downloads through the media provider, by its name. */
    private fun readDownload(device: Device, name: String): ByteArray {
        val resolver = device.app.contentResolver
        val uri = MediaStore.Downloads.getContentUri("external")
        // Queries by display name and asserts exactly one row, so two downloads with the same name
        // would fail here.
        val id = resolver.query(uri, arrayOf(MediaStore.Downloads._ID), "${MediaStore.Downloads.DISPLAY_NAME} = ?", arrayOf(name), null)!!
            .use { assertEquals(1, it.count); it.moveToFirst(); it.getLong(0) }
        return resolver.openInputStream(android.content.ContentUris.withAppendedId(uri, id))!!.use { it.readBytes() }
    }

    /** The options screen: its preview shows the first record, the format help opens, and saved options shape the file. */
    @Test
    fun optionsPreviewHelpAndLineFormat() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        val device = mainMenu().collectTwo()
        device.click(R.id.buttonSettings).click(R.id.buttonVerbindung)
            .clickText(device.app.getString(R.string.settings_connectionActivity_buttonProtocolOptions))
        assertTrue(device.top is OptionsActivity)
        val preview = { device.view<TextView>(R.id.labelRecordFormatPreview).text.toString() }
        assertEquals("01.02.2024 10:11:12;A1;B2;4001234567890;1.234,5678", preview())

        // Traced through the expected output: ((f4)) writes a literal (f4), f3 is the article, f4
        // the quantity, and (;) the field separator. The preview still shows ; for (;) because |
        // is not saved yet; the exported file later shows |.
        device.type(R.id.editFieldSeparator, "|").type(R.id.editRecordFormat, "((f4)) (f3);(f4)(;)(d)")
        assertEquals("(f4) 4001234567890;1.234,5678;01.02.2024 10:11:12", preview())  // a record's separator is the saved one
        // Turns the header on. The header Artikel;Menge is written as Artikel|Menge, with its ;
        // replaced by the saved separator.
        device.view<View>(R.id.switchExportHasHeader).performClick()
        device.type(R.id.editHeaderFormat, "Artikel;Menge")

        (device.top as OptionsActivity).buttonRecordFormatInfoClick(device.view(R.id.editRecordFormat))
        device.settle()
        assertTrue(device.top is HelpActivity)
        assertTrue(device.texts().contains("(;)"))
        device.click(R.id.buttonBack)

        // Saving before leaving makes the separator, format and header reach the export.
        device.click(R.id.buttonSave)
        while (device.top !is MainmenuActivity) device.click(R.id.buttonBack)
        // Local makes the file readable through readDownload, using the media provider registered
        // above.
        settings { add(App.config.connection.protocol, Protocols.Local) }
        device.export()
        assertEquals("Artikel|Menge\r\n(f4) 4001234567890|1.234,5678;01.02.2024 10:11:12\r\n(f4) ABC-1|3;01.02.2024 10:12:00\r\n",
            String(readDownload(device, "Export.csv"), charset("windows-1252")))
    }

    @Test
    fun serverNotRunningEndsWithConnectionErrorAndKeepsCollection() {
        val device = mainMenu().collectTwo()
        settings {
            add(App.config.connection.protocol, Protocols.TanIP)
            // Only the port is set, to a free port where nothing listens, so the connection is
            // refused.
            add(App.config.connection.tanIP.port, freePort())
        }
        device.export()
        assertTrue(device.dialogText(), device.dialogText().contains("refused", ignoreCase = true))
        assertTrue(device.status(), device.status().contains(device.dialogText()))
        device.dialogClick(R.id.buttonOk)
        // A failed transfer keeps both records.
        assertEquals(2, App.collection.records.size)
    }

    @Test
    fun emptyCollectionIsRefused() {
        val device = mainMenu()
        assertFalse(device.view<View>(R.id.buttonExport).isEnabled)
        // performClick runs the click handler even on a disabled view, so the handler itself must
        // refuse and show the no-data message while the main menu stays on top.
        device.view<View>(R.id.buttonExport).performClick()
        device.waitFor { device.texts().contains(device.app.getString(R.string.transfer_deny_noDataToSend)) }
        assertTrue(device.top is MainmenuActivity)
    }
}
