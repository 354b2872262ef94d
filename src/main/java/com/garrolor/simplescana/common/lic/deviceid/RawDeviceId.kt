package com.garrolor.simplescana.common.lic.deviceid

import android.util.Log
import com.garrolor.simplescana.common.data.bytes.BytesCv
import java.nio.ByteBuffer
import java.util.UUID
import kotlin.experimental.xor

/**
 * Class to store device-id
 */
class RawDeviceId private constructor(
    original: ByteArray,
    published: ByteArray,
    isConfidential: Boolean,
    resizeNeeded: Boolean = true
) {
    /**
     * Original id-bytes (confidential bytes)
     */
    val original = original

    /**
     * Get original id as hex-string
     */
    fun getOriginalHex(): String {
        return toHex(original)
    }

    /**
     * Get original id as string
     */
    fun getOriginalString(): String {
        return BytesCv.toString(original)
    }

    /**
     * Published id-bytes (public bytes)
     */
    val published = published

    /**
     * Get public id as hex-string
     */
    fun getPublishedHex(): String {
        return toHex(published)
    }

    /**
     * Get public id as string
     */
    fun getPublishedString(): String {
        return BytesCv.toString(published)
    }


    /**
     * True if device-id was created from confidential bytes. The published bytes are then a salted form of the original bytes
     */
    val isConfidential = isConfidential


    /**
     * False if resize can be suppressed
     */
    val resizeNeeded = resizeNeeded

    /**
     * Builder to execute operations and create device-id.
     */
    class Builder {

        companion object {
            val CLASSNAME = Builder::class.java.simpleName
        }


        /**
         * LogItem to log issues, infos or warnings
         */
        class Logitem(
            val method: String,
            val typ: Logtyp,
            val step: String?,
            val message: String?,
        ) {
            /**
             * Get full message with method, step and message
             */
            fun getFullmessage(): String {
                val stepstring =
                    if (step.isNullOrEmpty()) method else "${method} - ${step.removeSuffix(".")}"
                val prestring = when (typ) {
                    Logtyp.Info -> "Info ($stepstring)"
                    Logtyp.Warning -> "Warning ($stepstring)"
                    Logtyp.WarningMethodFailed -> "Method failed ($stepstring)"
                    Logtyp.Success -> "Success ($stepstring)"
                    Logtyp.Failed -> "Failed ($stepstring)"
                }

                // Without a message the text ends with a dot, for example "Info (Builder)."
                return if (message.isNullOrEmpty()) "$prestring."
                else "$prestring: $message"
            }

            fun printInLogcat(tag: String) {
                val fullmessage = getFullmessage()
                when (typ) {
                    Logtyp.Info -> Log.i(tag, fullmessage)
                    Logtyp.Warning -> Log.w(tag, fullmessage)
                    // A failed method is logged only at warning level, because the builder can
                    // still continue.
                    Logtyp.WarningMethodFailed -> Log.w(tag, fullmessage)
                    Logtyp.Success -> Log.i(tag, fullmessage)
                    Logtyp.Failed -> Log.e(tag, fullmessage)
                }
            }

            /**
             * Type of log-message
             */
            enum class Logtyp {
                /**
                 * Message for information
                 */
                Info,

                /**
                 * Message to explain warnings
                 */
                Warning,

                /**
                 * Message for a failed method
                 */
                WarningMethodFailed,

                /**
                 * Message for successful completion
                 */
                Success,

                /**
                 * Messages for hard failure
                 */
                Failed
            }
        }

        /**
         * Logger to store all logitems
         */
        val logger: MutableList<Logitem> = mutableListOf()

        private var mDeviceId: RawDeviceId? = null

        /**
         * Get device-id if builder is successful, null otherwise
         */
        fun getDeviceId(): RawDeviceId? {
            return mDeviceId
        }

        /**
         * Current log
         */
        class Current {
            /**
             * Current step. Name of the current step to log
             */
            var step: String? = null

            /**
             * Current method. Name of the current method to log
             */
            var method = ""
        }

        /**
         * Current values from builder
         */
        val current: Current

        /**
         * Type of operation state
         */
        enum class State {
            /**
             * Operation is running
             */
            Busy,

            /**
             * Operation has successfully finished
             */
            Success,

            /**
             * Operation is failed and stopped
             */
            Failed,

            /**
             * Operation is failed, but provides a temporary solution
             */
            DemoOnly
        }

        private var mState: State

        /**
         * Get current operation state
         */
        fun getState(): State {
            return mState
        }

        /**
         * Current operation state is busy
         */
        fun getBusy(): Boolean {
            return mState == State.Busy
        }

        /**
         * Current operation state is success (finished)
         */
        fun getSuccess(): Boolean {
            return mState == State.Success
        }

        /**
         * Current operation is failed (finished)
         */
        fun getFailed(): Boolean {
            return mState == State.Failed
        }

        /**
         * Current operation can be executed as demo (but has failed)
         */
        fun getDemoOnly(): Boolean {
            return mState == State.DemoOnly
        }

        /**
         * Current operation is finished
         */
        fun getDone(): Boolean {
            return !getBusy()
        }

        init {
            // log() must not read current or mState, because neither is assigned yet at this
            // point. logger is initialised before this block because it is declared above it.
            log(CLASSNAME, Logitem.Logtyp.Info, "---- Init ----", null)
            mState = State.Busy
            current = Current()

        }

        /**
         * Write logs (to internal logger and android logger)
         */
        private fun log(
            method: String,
            typ: Logitem.Logtyp,
            step: String?,
            message: String?
        ) {
            val item = Logitem(method, typ, step, message)
            item.printInLogcat(CLASSNAME)
            logger.add(item)
        }

        /**
         * Set current step for the next internal logs
         */
        fun setStep(step: String? = null) {
            // Every step change logs an info entry without a message, which records the step in
            // the history.
            current.step = step
            addInfo()
        }

        /**
         * Add info message to logs
         */
        fun addInfo(message: String? = null) {
            log(current.method, Logitem.Logtyp.Info, current.step, message)
        }

        /**
         * Add warning message to logs
         */
        fun addWarning(message: String? = null) {
            log(current.method, Logitem.Logtyp.Warning, current.step, message)
        }

        /**
         * Add method-failed message to logs
         */
        fun addWarningMethodFailed() {
            log(current.method, Logitem.Logtyp.WarningMethodFailed, current.step, null)
        }

        /**
         * Set as demo-only: building has failed, but a temporary solution can be used
         */
        fun setDemoOnly(message: String): Builder {
            mState = State.DemoOnly
            // Demo-only is logged as Failed, so its message is also picked up by the error
            // descriptions.
            log(current.method, Logitem.Logtyp.Failed, current.step, message)
            return this
        }

        /**
         * Set as failed
         */
        fun setFailed(message: String): Builder {
            mState = State.Failed
            log(current.method, Logitem.Logtyp.Failed, current.step, message)
            return this
        }

        /**
         * Set as succeeded. The final device-id is set.
         */
        fun setSuccess(deviceid: RawDeviceId, message: String? = null): Builder {
            mDeviceId = deviceid
            mState = State.Success
            log(current.method, Logitem.Logtyp.Success, current.step, message)
            return this
        }

        /**
         * Lambda expression interface to catch method exceptions and log them.
         * Returns true if the builder is done afterwards. If builder is still busy, it logs the issue as failed method
         */
        fun execute(step: String?, action: () -> Unit): Boolean {

            setStep(step)
            try {
                // Only Exception is caught here. An Error still propagates to the caller.
                action.invoke()
            } catch (ex: Exception) {
                setFailed("Fatal exception occured: \"${ex.message}\".")
            }
            // True means the action reached a final state (success, failed or demo-only) and the
            // caller should stop. False means the action finished without deciding, and the next
            // method can be tried.
            return if (getDone()) {
                true
            } else {
                addWarningMethodFailed()
                false
            }

        }

        /**
         * Lambda expression interface to catch exceptions and log them
         */
        fun tryCatch(action: () -> Unit) {
            try {
                // Exceptions here are only logged as warnings and never change the state.
                action.invoke()
            } catch (ex: Exception) {
                addWarning("Exception occured: \"${ex.message}\".")
            }
        }

        /**
         * Interface to set all possible results
         */
        interface EvaluateResultInterface {
            fun success(deviceId: RawDeviceId)
            fun failed(logger: Builder)
            fun demoOnly(logger: Builder)
        }

        /**
         * Evaluate result of builder
         */
        fun evaluateResult(
            resultAction: EvaluateResultInterface
        ) {
            current.method = Builder.CLASSNAME
            current.step = "Evaluate result."
            // This overwrites current.method and current.step, so any step that was set earlier is
            // lost for later logs.
            when (getState()) {
                State.Busy -> {
                    // A builder that is still busy is treated as a failure, and its state becomes
                    // Failed before the failed callback runs.
                    setFailed("Builder is still busy.")
                    resultAction.failed(this)
                }

                State.Success -> {
                    val deviceId = getDeviceId()
                    if (deviceId == null) {
                        setFailed("Device-id has no value.")
                        resultAction.failed(this)
                    } else {
                        resultAction.success(deviceId)
                    }
                }

                State.Failed -> resultAction.failed(this)
                State.DemoOnly -> resultAction.demoOnly(this)
            }
        }

        /**
         * Get full failed-error-message of builder with all additional information to find the issue
         */
        fun getFullErrorDescription(): String {

            // The last Failed entry wins. This includes setDemoOnly messages, and the fallback
            // text is used when none exists.
            val failedlogitem = logger.filter { it.typ == Logitem.Logtyp.Failed }.lastOrNull()
            val failedmessage = failedlogitem?.message ?: "Can't resolve device-id."
            val fullerrorString = StringBuilder()
            fullerrorString.append(failedmessage).append('\n').append('\n').append('\n')
            fullerrorString.append("History of builder:").append('\n').append('\n')
            logger.forEach {
                fullerrorString.append("* ")
                fullerrorString.append(it.getFullmessage())
                fullerrorString.append('\n')
                fullerrorString.append('\n')
            }

            return fullerrorString.toString()


        }

        /**
         * Get simple failed-error-message of builder
         */
        fun getShortErrorDescription(): String {
            return logger.filter { it.typ == Logitem.Logtyp.Failed }.lastOrNull()?.message
                ?: "Can't resolve device-id."
        }
    }

    /**
     * Factory methods to create a device-id
     */
    class From private constructor() {
        companion object {
            /**
             * Create device-id from confidential id-bytes
             */
            fun confidentialBytes(value: ByteArray): RawDeviceId {
                // The published bytes are a new array. The original keeps the caller's array.
                return RawDeviceId(value, addSalt(value), true)
            }

            /**
             * Create device-id from confidential id-string
             */
            fun confidentialString(value: String): RawDeviceId {
                return confidentialBytes(BytesCv.fromString(value))
            }

            /**
             * Create device-id from confidential id-hex-string
             */
            fun confidentialHex(value: String): RawDeviceId {
                return confidentialBytes(fromHex(value))
            }

            /**
             * Create device-id from public id-bytes
             */
            fun publishedBytes(value: ByteArray, resizeNeeded: Boolean = true): RawDeviceId {
                // The original and the published id are the same array instance, so a change to
                // one shows in both.
                return RawDeviceId(value, value, false, resizeNeeded)

            }

            /**
             * Create device-id from public id-string
             */
            fun publishedString(value: String, resizeNeeded: Boolean = true): RawDeviceId {
                return publishedBytes(BytesCv.fromString(value), resizeNeeded)
            }

            /**
             * Create device-id from public id-hex-string
             */
            fun publishedHex(value: String, resizeNeeded: Boolean = true): RawDeviceId {
                return publishedBytes(fromHex(value), resizeNeeded)
            }
        }
    }

    companion object {
        /**
         * Create new random device-id
         */
        fun create(): RawDeviceId {

            // ByteBuffer writes big-endian, so the 16 bytes follow the order of the UUID's usual
            // hex form: high 64 bits first, then low 64 bits.
            val buffer: ByteBuffer = ByteBuffer.wrap(ByteArray(16))
            val uuid: UUID = UUID.randomUUID()
            buffer.putLong(uuid.mostSignificantBits)
            buffer.putLong(uuid.leastSignificantBits)
            return RawDeviceId.From.publishedBytes(buffer.array())
        }


        /**
         * Creates a hex-string from a byte-array
         */
        private fun toHex(value: ByteArray): String {
            // Hex output is always uppercase, whatever case was parsed.
            return BytesCv.toHexString(value).uppercase()
        }

        /**
         * Creates a byte-array from a hex-string
         */
        private fun fromHex(value: String): ByteArray {
            // Lowercasing and removing spaces let "AB CD" and "abcd" parse the same. Other
            // whitespace is not removed.
            return BytesCv.fromHexString(
                value.lowercase().replace(" ", "")
            )
        }

        /**
         * Converts the bytes to a public id-bytes
         */
        private fun addSalt(value: ByteArray): ByteArray {
            // Works on a copy so that the caller's array, kept as the original, is not changed.
            // The result always has the same length as the input, and an empty input gives an
            // empty result.
            val result = value.clone()
            var salt = 0xAA
            // The iterator reads each element before it is overwritten, so byte is the unsalted
            // input byte. The same input always gives the same output.
            for ((index, byte) in result.withIndex()) {
                result[index] = result[index] xor salt.toByte()
                // The byte is signed (-128..127), so 0xFF adds -1. Only the low 8 bits of salt are
                // used by toByte(). For example, [0x01, 0x02] gives 0x01 xor 0xAA = 0xAB, then
                // salt = 170 + 1 + 0 = 171, then 0x02 xor 0xAB = 0xA9, so the result is [0xAB,
                // 0xA9].
                salt = salt + byte + index
            }
            return result
        }
    }
}
