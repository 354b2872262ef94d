/*
 * Robolectric tests of the collect flow, covering entering, counting, viewing, deleting and the
 * duplicate and demo limits. Each test starts at the main menu through `launch`, which resets the
 * process-wide state held in `App` so that a relaunch reads only the stored files. The `Device`
 * extensions type into fields, press Enter, wait for a save, read the counter label and read the
 * text of each card in the record list. Tests check both the screen and `App.collection` or its
 * file, so each result is checked on the screen and in storage.
 */
package com.garrolor.simplescana.activities.collect

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrolor.simplescana.Device
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.MainmenuActivity
import com.garrolor.simplescana.activities.common.LicenseActivity
import com.garrolor.simplescana.data.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.garrolor.simplescana.AppTestRunner

@RunWith(AppTestRunner::class)
class CollectTest {
    /** A fresh install started to the main menu (demo key taken on the licence screen, the demo notice confirmed). */
    private fun mainMenu(): Device = launch(licence = true)

    /** A new launch of the app process: the records in memory are gone and the main menu reads the files again. */
    private fun launch(licence: Boolean = false): Device {
        // `App` keeps its records and the permission flag across `Device` instances within one
        // test, so both are cleared by hand before each launch.
        App.collection.clear()
        App.requiredPermissionsGranted = false
        val device = Device().grantPermissions().launch()
        // The caller states whether the licence screen is expected. A plain `launch()` after
        // `mainMenu()` expects none, because the demo key stays stored.
        assertEquals(licence, device.top is LicenseActivity)
        if (licence) device.click(R.id.buttonDemo).dialogClick(R.id.buttonYes)
        // Any notice dialog shown on start, such as the remaining demo time, is confirmed so that
        // the menu can be used.
        if (device.dialog != null) device.dialogClick(R.id.buttonOk)
        assertTrue(device.top is MainmenuActivity)
        return device
    }

    /** Types into the field (tapped first) and confirms it with the Enter key. */
    private fun Device.enter(id: Int, text: String): Device {
        // The field is focused before its text is set, as a tap would do.
        view<EditText>(id).run { requestFocus(); setText(text) }
        // Both key-down and key-up are dispatched, so the field sees a complete Enter press.
        view<EditText>(id).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        view<EditText>(id).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        return settle()
    }

    /** Enters both fields; the save runs after the keyboard's waits (real time), and then clears the article. */
    private fun Device.collect(article: String, quantity: String, saved: Device.() -> Boolean = { view<EditText>(R.id.editArticle).text.isEmpty() }) =
        enter(R.id.editArticle, article).enter(R.id.editQuantity, quantity).waitFor { saved() }

    /**
     * The label text, for example "2 records, total quantity 5".
     */
    private fun Device.counter() = view<TextView>(R.id.labelCollected).text.toString()

    private fun Device.backToMenu(): Device {
        // Presses back until the main menu is on top, so it works from any depth of screens.
        while (top !is MainmenuActivity) click(R.id.buttonBack)
        return this
    }

    private fun Device.cards(): List<List<String>> {
        val rv = view<RecyclerView>(R.id.rv)
        // Returns the texts of each card currently laid out, in list order.
        return (0 until rv.childCount).map { texts(rv.getChildAt(it)) }
    }

    @Test
    fun collectTwoRecords() {
        val device = mainMenu().click(R.id.buttonCollect)
        assertTrue(device.top is CollectActivity)
        assertEquals("0 records, total quantity 0", device.counter())

        device.collect("4006381333931", "3")
        // One record with quantity 3 gives "1 records, total quantity 3"; the second adds 2, for a
        // total of 5.
        assertEquals("1 records, total quantity 3", device.counter())
        device.collect("ABC-1", "2")
        assertEquals("2 records, total quantity 5", device.counter())
        // `toPlainString` turns the stored quantities into plain digits such as "3", which are
        // compared here.
        assertEquals(listOf("4006381333931" to "3", "ABC-1" to "2"), App.collection.records.map { it.article to it.quantity.toPlainString() })

        device.backToMenu()
        // Once records exist, the menu enables Delete and Export.
        assertTrue(device.view<View>(R.id.buttonDelete).isEnabled && device.view<View>(R.id.buttonExport).isEnabled)
    }

    @Test
    fun viewListsRecordsAndDeletesOne() {
        val device = mainMenu().click(R.id.buttonCollect).collect("4006381333931", "3").collect("ABC-1", "2").backToMenu()

        device.click(R.id.buttonView)
        assertTrue(device.top is ViewActivity)
        // Each card's first text is its timestamp in the form dd.MM.yyyy HH:mm:ss, and its last
        // text is "quantity × article".
        val date = Regex("""\d\d\.\d\d\.\d{4} \d\d:\d\d:\d\d""")
        val cards = device.cards()
        assertEquals(listOf("3 × 4006381333931", "2 × ABC-1"), cards.map { it.last() })
        assertTrue(cards.toString(), cards.all { date.matches(it.first()) })

        val first = device.view<RecyclerView>(R.id.rv).getChildAt(0)
        // Each card has its own delete button, and this one removes the first record,
        // "4006381333931".
        first.findViewById<View>(R.id.buttonDelete).performClick()
        device.settle()
        assertEquals("Delete this record?", device.dialogText())
        device.dialogClick(R.id.buttonOk)
        assertEquals(listOf("2 × ABC-1"), device.cards().map { it.last() })

        // A relaunch reads the file again, which shows the deletion was stored and not only shown.
        val again = launch().click(R.id.buttonView)
        assertEquals(listOf("2 × ABC-1"), again.cards().map { it.last() })
    }

    @Test
    fun deleteAllEmptiesCollection() {
        val device = mainMenu().click(R.id.buttonCollect).collect("4006381333931", "3").collect("ABC-1", "2").backToMenu()

        device.click(R.id.buttonDelete)
        assertEquals("Delete all collected data?", device.dialogText())
        device.dialogClick(R.id.buttonYes)
        assertEquals("All collected data has been deleted.", device.dialogText())
        // With no records, both Delete and Export are disabled again.
        assertFalse(device.view<View>(R.id.buttonDelete).isEnabled || device.view<View>(R.id.buttonExport).isEnabled)
        assertEquals("[]", App.collection.file.readText())
    }

    @Test
    fun invalidEntriesAreRefused() {
        val device = mainMenu().click(R.id.buttonCollect)
        // An empty article is refused, and the quantity field stays empty.
        device.enter(R.id.editArticle, "")
        assertTrue(device.texts().toString(), "Article must not be empty." in device.texts())
        assertEquals("", device.view<EditText>(R.id.editQuantity).text.toString())

        // A quantity of 99999999999 is above the maximum, so nothing is saved and the counter
        // stays at zero.
        device.enter(R.id.editArticle, "ABC-1").enter(R.id.editQuantity, "99999999999")
        assertTrue(device.texts().toString(), "Quantity is above the maximum." in device.texts())
        assertEquals("0 records, total quantity 0", device.counter())
        assertTrue(App.collection.records.isEmpty())
    }

    @Test
    fun duplicatesDeniedOrMerged() {
        val device = mainMenu()
        // The config is written before the collect screen opens, so the new duplicate rule applies
        // there.
        App.config.fields.record.article.denyDuplicates = true
        App.config.fields.write()
        // "abc-1" differs from "ABC-1" only in case and is still refused as a duplicate. Because
        // the article field is not cleared here, the wait looks for the message instead.
        device.click(R.id.buttonCollect).collect("ABC-1", "2").collect("abc-1", "1") { "Article has already been collected." in texts() }
        // The refused entry adds nothing, so the counter still shows 1 record with total quantity
        // 2.
        assertEquals("1 records, total quantity 2", device.counter())

        device.backToMenu()
        App.config.fields.record.article.denyDuplicates = false
        App.config.fields.record.article.mergeDuplicates = true
        App.config.fields.write()
        // With merging on, "ABC-1" × 3 is added to the stored 2, giving 5; the new article adds 1,
        // for 2 records with a total of 6.
        device.click(R.id.buttonCollect).collect("ABC-1", "3").collect("4006381333931", "1")
        assertEquals("2 records, total quantity 6", device.counter())
        assertEquals(listOf("ABC-1" to "5", "4006381333931" to "1"), App.collection.records.map { it.article to it.quantity.toPlainString() })
    }

    @Test
    fun demoStopsAtRecordLimit() {
        val device = mainMenu().click(R.id.buttonCollect)
        // Five records are accepted under the demo key.
        for (i in 1..5) device.collect("A$i", "1")
        assertEquals("5 records, total quantity 5", device.counter())
        // The sixth save is refused with a dialog, so the wait looks for that dialog instead of a
        // cleared field.
        device.collect("A6", "1") { dialog != null }
        assertEquals("The demo version cannot store any more records. Please enter a licence key.", device.dialogText())
        assertEquals(5, App.collection.records.size)
    }
}
