package com.garrolor.simplescana

import android.provider.MediaStore
import com.garrolor.appserver.dis.DisContract
import com.garrolor.appserver.standin.DeviceIdProvider
import mediaprovider.MediaStoreProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not a test: README's start command. Starts the app as the device's launcher does, taps the ids given in
 * -Dclicks (on the dialog that shows, else on the screen), then saves the screen it reaches as a PNG and
 * prints that screen's texts. -DappServer=ID registers the AppServer stand-in, which hands out ID as the device id.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class Launch {
    @Test
    fun start() {
        // the device's media provider, where a Local export writes
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        System.getProperty("appServer")?.let {
            DeviceIdProvider.deviceId = it
            Robolectric.setupContentProvider(DeviceIdProvider::class.java, DisContract.PROVIDER_NAME)
        }
        val device = Device().grantPermissions().launch()
        for (name in System.getProperty("clicks", "").split(',').filter { it.isNotBlank() }) {
            val id = device.app.resources.getIdentifier(name.trim(), "id", device.app.packageName)
            if (device.dialog?.findViewById<android.view.View>(id) != null) device.dialogClick(id) else device.click(id)
        }
        val png = File(System.getProperty("screen", "target/screen.png")).absoluteFile.apply { parentFile.mkdirs() }
        device.screenshot(png)
        println("== ${device.top.javaClass.name} (${png}) ==")
        device.dialog?.let { println("[dialog] ${device.dialogText()}") }
        device.texts().forEach { println(it) }
    }
}
