package com.garrolor.simplescana.common.data

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.widget.ImageView

/**
 * Keeps the state of a flashlight button. The image shows it: activated while on, disabled when
 * there is no flash.
 */
class Flashlight {
    enum class State { On, Off, Disabled }

    private var state = State.Off

    fun isOn(): Boolean {
        return state == State.On
    }

    fun updateState(image: ImageView, state: State) {
        this.state = state
        image.isEnabled = state != State.Disabled
        image.isActivated = state == State.On
    }

    fun updateState(image: ImageView, on: Boolean) {
        updateState(image, if (on) State.On else State.Off)
    }

    /**
     * Calls funOn while off and funOff while on; a disabled flashlight calls neither.
     */
    fun switch(funOn: () -> Unit, funOff: () -> Unit) {
        when (state) {
            State.On -> funOff()
            State.Off -> funOn()
            State.Disabled -> {}
        }
    }

    class Api {
        companion object {
            fun hasFlashlight(context: Context): Boolean {
                return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
            }

            /**
             * Switches the torch of the first camera that has a flash unit.
             */
            fun setFlashlight(context: Context, on: Boolean) {
                val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                cameraManager.cameraIdList.firstOrNull {
                    cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
                }?.let { cameraManager.setTorchMode(it, on) }
            }
        }
    }
}
