/*
 * Drives the app's settings screens end to end, starting each test from the main menu reached with
 * a demo key. The private Device extensions perform one UI action and end in settle(), which
 * returns the Device, so steps chain and the next assertion sees the screen the action led to.
 * Screens are reached by button id or, through tap(), by the exact text shown, and each back()
 * leaves one screen, so tests count their back steps to land where they assert. Results are
 * checked both in the texts on screen and in what App.config and App.collection hold afterwards.
 */
package com.garrolor.simplescana.activities.settings

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.garrolor.simplescana.AppTestRunner
import com.garrolor.simplescana.Device
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.MainmenuActivity
import com.garrolor.simplescana.activities.collect.CollectActivity
import com.garrolor.simplescana.activities.common.LicenseActivity
import com.garrolor.simplescana.activities.common.PasswordQuitActivity
import com.garrolor.simplescana.activities.common.PasswordSettingsActivity
import com.garrolor.simplescana.activities.common.Request
import com.garrolor.simplescana.activities.common.ScanCortexActivity
import com.garrolor.simplescana.activities.settings.common.CommonActivity
import com.garrolor.simplescana.activities.settings.connection.ConnectionActivity
import com.garrolor.simplescana.activities.settings.connection.protocols.FtpActivity
import com.garrolor.simplescana.activities.settings.connection.protocols.TanIPActivity
import com.garrolor.simplescana.activities.settings.fields.Field1Activity
import com.garrolor.simplescana.activities.settings.fields.QuantityActivity
import com.garrolor.simplescana.adapters.AdapterItem
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.config.common.Scanengine
import com.garrolor.simplescana.data.config.connection.Connection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class SettingsTest {
    /** Launcher, demo key, main menu. */
    private fun mainMenu(): Device {
        val device = Device().grantPermissions().launch().demo()
        // A dialog may follow the demo key; it is confirmed with OK only when present, so the main
        // menu check holds either way.
        if (device.dialog != null) device.dialogClick(R.id.buttonOk)
        assertTrue(device.top is MainmenuActivity)
        return device
    }

    /** Main menu → Settings (a demo key skips the settings password). */
    private fun settings(): Device = mainMenu().click(R.id.buttonSettings).also { assertTrue(it.top is MenuActivity) }

    /**
     * toString() matters: a TextView may hold a styled CharSequence, which never equals a plain
     * String in assertEquals.
     */
    private fun Device.text(id: Int) = view<TextView>(id).text.toString()

    /**
     * Sets the position in code instead of by touch; settle() lets the selection's effect reach
     * the screen, which languageGermanAndBack needs to see the title change before saving.
     */
    private fun Device.select(id: Int, position: Int): Device {
        view<Spinner>(id).setSelection(position)
        return settle()
    }

    /** Taps the button that shows this text (the buttons without an id). */
    private fun Device.tap(text: String): Device {
        // Depth-first in child order: the first visible TextView whose whole text equals the given
        // one wins, and a view that is not VISIBLE hides its entire subtree, so a hidden view with
        // the same text cannot match.
        fun find(v: View): View? = when {
            v.visibility != View.VISIBLE -> null
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        // Only the top activity's own window is searched, not dialog windows; a miss fails with
        // every text on the screen listed.
        var view = find(top.window.decorView) ?: throw AssertionError("no \"$text\" on ${top.javaClass.simpleName}: ${texts()}")
        // The match is often a label inside a clickable container, so the walk climbs to the first
        // clickable ancestor; with none, it ends in a failed cast.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        return settle()
    }

    /**
     * The back button sits in the header when the back-button-on-top setting is on and in the
     * footer otherwise, so the header's visibility picks buttonBack or buttonBack2 and the helper
     * works in both layouts.
     */
    private fun Device.back(): Device = click(if (view<View>(R.id.constraintLayout_taskbarHeader).visibility == View.VISIBLE) R.id.buttonBack else R.id.buttonBack2)

    /** Types into the field and confirms it with the Enter key. */
    private fun Device.enter(id: Int, text: String): Device {
        // Focus is taken first, as a tap would give it; both key down and key up of Enter are then
        // dispatched, so a listener on either event sees the confirmation.
        view<EditText>(id).run { requestFocus(); setText(text) }
        view<EditText>(id).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        view<EditText>(id).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        return settle()
    }

    /** Types into the field and confirms it with the soft keyboard's Done action. */
    private fun Device.done(id: Int, text: String): Device {
        // onEditorAction hands IME_ACTION_DONE to the field's editor action listener as the soft
        // keyboard would; the password tests use this and enter() to cover both confirmation
        // paths.
        view<EditText>(id).run { requestFocus(); setText(text); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        return settle()
    }

    /**
     * Needs a view whose text equals the whole string, punctuation included; a failure lists every
     * text shown.
     */
    private fun Device.shows(text: String) = assertTrue(texts().toString(), text in texts())

    @Test
    fun languageGermanAndBack() {
        val device = settings().click(R.id.buttonAllgemein)
        assertTrue(device.top is CommonActivity)
        // Position 1 turns the screen German at once, before Save.
        device.select(R.id.spinnerLanguage, 1)
        assertEquals("Allgemeine Einstellungen", device.text(R.id.labelTitle))
        device.click(R.id.buttonSave)
        assertTrue(device.top is MenuActivity)
        // buttonBack2 is the footer back button, the one back() uses while the header is hidden.
        assertEquals(listOf("Einstellungen", "Allgemein", "Felder", "Verbindung", "Passwörter", "Lizenz", "Zurück"),
            listOf(R.id.labelTitle, R.id.buttonAllgemein_text, R.id.buttonFields_text, R.id.buttonVerbindung_text,
                R.id.buttonPasswords_text, R.id.buttonLizenz_text, R.id.buttonBack2).map { device.text(it) })
        // screens opened later load their layout texts in the chosen language too
        fun laterScreens(field2: String, fieldActive: String, save: String, newPassword: String) {
            // tap() finds the second field by its translated label, so opening it proves the
            // Fields list is translated; two back() steps return to the settings menu.
            device.click(R.id.buttonFields).tap(field2)
            device.shows(fieldActive); device.shows(save)
            device.back().back()
            (device.top as MenuActivity).buttonPasswordsClick(device.view(R.id.buttonPasswords))
            // The Passwords button is disabled here (passwordsRepeatMustMatch asserts it), so the
            // screen is opened by calling its click handler directly.
            device.settle().shows(newPassword)
            device.back()
        }
        laterScreens("Feld 2", "Feld aktiv", "Speichern", "Neues Passwort:")
        device.back()
        assertEquals(listOf("Erfassen", "Einstellungen", "Beenden"),
            listOf(R.id.buttonCollect_text, R.id.buttonSettings_text, R.id.buttonBack2).map { device.text(it) })

        device.click(R.id.buttonSettings).click(R.id.buttonAllgemein)
        // The General screen still opens in German, so the choice outlived the screens it was made
        // on; position 2 then switches to English.
        assertEquals("Allgemeine Einstellungen", device.text(R.id.labelTitle))
        device.select(R.id.spinnerLanguage, 2).click(R.id.buttonSave)
        assertEquals("Settings", device.text(R.id.labelTitle))
        laterScreens("Field 2", "Field active", "Save", "New password:")
        device.back()
        assertEquals(listOf("Collect", "Settings", "Quit"),
            listOf(R.id.buttonCollect_text, R.id.buttonSettings_text, R.id.buttonBack2).map { device.text(it) })
    }

    @Test
    fun backButtonOnTopOnEveryScreen() {
        val device = settings().click(R.id.buttonAllgemein)
        // One toggle followed by a true assertion shows the setting starts off in this test.
        device.view<SwitchCompat>(R.id.switchBackButtonPositionIsTop).performClick()
        device.click(R.id.buttonSave)
        assertTrue(App.config.common.backButtonOnTop.value)
        fun onTop() {
            // The header must be VISIBLE and the footer GONE, not merely invisible; the class name
            // as message names the failing screen.
            assertEquals(device.top.javaClass.simpleName, View.VISIBLE, device.view<View>(R.id.constraintLayout_taskbarHeader).visibility)
            assertEquals(device.top.javaClass.simpleName, View.GONE, device.view<View>(R.id.constraintLayout_taskbarFooter).visibility)
        }
        onTop()
        device.click(R.id.buttonFields)
        onTop()
        // Each field screen is left through the header's buttonBack, known to be visible once
        // onTop() passed.
        for (field in listOf("Field 1", "Field 2", "Article", "Quantity")) { device.tap(field); onTop(); device.click(R.id.buttonBack) }
        device.click(R.id.buttonBack).click(R.id.buttonVerbindung)
        onTop()
        device.click(R.id.buttonProtocolSettings)
        onTop()
        device.click(R.id.buttonBack).click(R.id.buttonBack).click(R.id.buttonAllgemein)
        onTop()
        device.click(R.id.buttonBack).click(R.id.buttonBack)
        onTop()
        for (id in listOf(R.id.buttonCollect, R.id.buttonView, R.id.buttonInfo)) { device.click(id); onTop(); device.click(R.id.buttonBack) }
    }

    @Test
    fun scanEngineKeptAndTestScanOpensIt() {
        val device = settings().click(R.id.buttonAllgemein)
        device.select(R.id.spinnerScanengine, 1).click(R.id.buttonSave)
        assertEquals(Scanengine.Enum.Cortex, App.config.common.scanengine.enum.value)

        device.click(R.id.buttonAllgemein)
        // The first engine name found on the reopened screen must be Cortex, so the spinner shows
        // the saved engine.
        assertEquals("Cortex", device.texts().first { it == "Cortex" || it == "ZXing" })
        device.click(R.id.buttonScanMethodTest)
        assertTrue(device.top.javaClass.name, device.top is ScanCortexActivity)
    }

    @Test
    fun field1RenamedAndLimitedOnCollectScreen() {
        val device = settings().click(R.id.buttonFields).tap("Field 1")
        assertTrue(device.top is Field1Activity)
        device.type(R.id.editName, "Lot").type(R.id.editMaxLen, "4")
        device.view<SwitchCompat>(R.id.switchEnabled).isChecked = true
        device.click(R.id.buttonSave)
        // Save closes the field screen, so two back() steps lead from the Fields list to the main
        // menu.
        device.back().back().click(R.id.buttonCollect)
        assertTrue(device.top is CollectActivity)
        assertEquals("Lot:", device.text(R.id.labelField1))
        device.type(R.id.editField1, "12345")
        // With a maximum length of 4, typing 12345 keeps 1234: input is cut while typed, not
        // refused later.
        assertEquals("1234", device.text(R.id.editField1))
    }

    @Test
    fun quantityWithTwoDecimalsAndMaximum() {
        val device = settings().click(R.id.buttonFields).tap("Quantity")
        assertTrue(device.top is QuantityActivity)
        device.type(R.id.editDecimalPlaces, "2").type(R.id.editMaxVal, "100").click(R.id.buttonSave)
        device.back().back().click(R.id.buttonCollect)
        // 150 exceeds the maximum of 100, so a message is shown and no record is stored.
        device.enter(R.id.editArticle, "A1").enter(R.id.editQuantity, "150")
        device.shows("Quantity is above the maximum.")
        assertTrue(App.collection.records.isEmpty())
        device.enter(R.id.editQuantity, "12,34")
        // The comma is read as decimal separator and 12.34 is stored with two places; the single
        // record shows the refused 150 left nothing behind.
        assertEquals(listOf("12.34"), App.collection.records.map { it.quantity.toPlainString() })
    }

    @Test
    fun fieldInputsAreValidated() {
        val device = settings().click(R.id.buttonFields).tap("Field 1")
        // Kept to prove that none of the refused saves below changes the stored length.
        val maxLen = App.config.fields.record.field1.maxLen
        // Each input pairs with the end of the message its save must show: 0 is under the minimum,
        // 70000 over the maximum, empty is missing, 1a is not a number.
        for ((input, message) in listOf("0" to "is below the minimum", "70000" to "is above the maximum",
                "" to "must not be empty", "1a" to "is not a valid number")) {
            device.type(R.id.editMaxLen, input).click(R.id.buttonSave)
            device.shows("Length (min./max.) $message.")
        }
        device.type(R.id.editMaxLen, "123456")
        // The field keeps at most five characters, so 123456 becomes 12345 while 70000 still
        // reaches the range check.
        assertEquals("12345", device.text(R.id.editMaxLen))
        assertTrue(device.top is Field1Activity)
        assertEquals(maxLen, App.config.fields.record.field1.maxLen)

        device.back().tap("Quantity")
        device.type(R.id.editMaxVal, "x1").click(R.id.buttonSave)
        device.shows("Maximum value is not a valid number.")
        // With a valid maximum, the empty decimal places are reported next and the screen stays
        // open.
        device.type(R.id.editMaxVal, "100").type(R.id.editDecimalPlaces, "").click(R.id.buttonSave)
        device.shows("Decimal places must not be empty.")
        assertTrue(device.top is QuantityActivity)
    }

    @Test
    fun protocolFtpAndTanIPKept() {
        val device = settings().click(R.id.buttonVerbindung)
        assertTrue(device.top is ConnectionActivity)
        device.select(R.id.spinnerProtocols, 1).tap("Save")
        assertEquals(Connection.Protocols.Ftp, App.config.connection.protocol.value)

        device.click(R.id.buttonVerbindung).click(R.id.buttonProtocolSettings)
        assertTrue(device.top is FtpActivity)
        val ftp = mapOf(R.id.inputHost to "localhost", R.id.inputPort to "2121", R.id.inputUser to "anna",
            R.id.inputPassword to "secret", R.id.inputRootDir to "inbox")
        ftp.forEach { (id, text) -> device.type(id, text) }
        device.view<SwitchCompat>(R.id.switchActiveMode).isChecked = false
        // Save on the FTP screen returns to the Connection screen, and back() to the settings
        // menu.
        device.tap("Save").back()

        device.click(R.id.buttonVerbindung).click(R.id.buttonProtocolSettings)
        // mapOf keeps insertion order, so ids and expected values stay paired.
        assertEquals(ftp.values.toList(), ftp.keys.map { device.text(it) })
        assertFalse(device.view<SwitchCompat>(R.id.switchActiveMode).isChecked)

        // Position 0 is TanIP; the protocol settings button follows the spinner before that choice
        // is saved.
        device.back().select(R.id.spinnerProtocols, 0).click(R.id.buttonProtocolSettings)
        assertTrue(device.top is TanIPActivity)
        val tanIP = mapOf(R.id.inputIP to "127.0.0.1", R.id.inputPort to "51234", R.id.inputVerbindungsTimeout to "1500",
            R.id.inputTransferTimeout to "2500")
        tanIP.forEach { (id, text) -> device.type(id, text) }
        // The first Save closes the TanIP screen, the second saves the Connection screen with
        // TanIP chosen.
        device.tap("Save").tap("Save")

        device.click(R.id.buttonVerbindung)
        // Spinner items are AdapterItem wrappers, so the protocol is read from their value.
        assertEquals(Connection.Protocols.TanIP, (device.view<Spinner>(R.id.spinnerProtocols).selectedItem as AdapterItem<*>).value)
        device.click(R.id.buttonProtocolSettings)
        assertEquals(tanIP.values.toList(), tanIP.keys.map { device.text(it) })
    }

    @Test
    fun passwordsRepeatMustMatch() {
        val device = settings()
        assertFalse(device.view<View>(R.id.buttonPasswords).isEnabled)
        (device.top as MenuActivity).buttonPasswordsClick(device.view(R.id.buttonPasswords))
        device.settle()
        assertTrue(device.top is PasswordsActivity)
        device.type(R.id.inputNewQuit, "1111").type(R.id.inputRepeatQuit, "2222").tap("Save")
        device.shows("The passwords do not match.")
        // The mismatch keeps the stored quit password at its previous value.
        assertEquals("04105", App.config.passwords.quit.value)

        device.type(R.id.inputRepeatQuit, "1111").type(R.id.inputNewSettings, "").type(R.id.inputRepeatSettings, "")
        // Emptying both settings fields shows this notice while typing, before any save.
        device.shows("Password protection is off")
        device.tap("Save")
        assertTrue(device.top is MenuActivity)
        assertEquals("1111", App.config.passwords.quit.value)
        assertEquals("", App.config.passwords.settings.value)
    }

    @Test
    fun quitPasswordOnEnterOrDone() {
        val device = mainMenu()
        Request.showPasswordQuit(device.top as MainmenuActivity)
        device.settle()
        assertTrue(device.top is PasswordQuitActivity)
        // 0410 lacks only the last digit of the accepted password and is still refused: the whole
        // entry must match.
        device.enter(R.id.editUsername, "0410")
        device.shows("Wrong password.")
        device.done(R.id.editUsername, "00000")
        device.shows("Wrong password.")
        assertTrue(device.top is PasswordQuitActivity)
        device.done(R.id.editUsername, "04105")
        // The accepted password ends the app: no activity is left.
        assertTrue(device.activities.isEmpty())
    }

    @Test
    fun settingsPasswordOnEnterOrDone() {
        val device = mainMenu()
        // With a demo key the Settings button skips this screen, so it is requested directly.
        Request.showPasswordSettings(device.top as MainmenuActivity)
        device.settle()
        assertTrue(device.top is PasswordSettingsActivity)
        device.done(R.id.editUsername, "1")
        device.shows("Wrong password.")
        device.enter(R.id.editUsername, "04105")
        assertTrue(device.top.javaClass.name, device.top is MenuActivity)
    }

    @Test
    fun licenceWithDemoKeyOpensLicenceScreen() {
        val device = settings().click(R.id.buttonLizenz)
        assertTrue(device.top is LicenseActivity)
        device.tap("Back")
        assertTrue(device.top is MenuActivity)
    }
}
