/*
 * Works out the license state of the configured key at one fixed moment. The key is read once from
 * the app config, and every derived value is lazy, so the demo check, the KeyInfo parsing and the
 * state classification each run at most once per instance and all use instantNow. Demo keys go to
 * Demo for expiry and remaining time. Other keys go to KeyInfo for validity and option bits. The
 * companion turns a count of remaining seconds into localized text.
 */
package com.garrolor.simplescana.common.lic

import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.data.App
import org.threeten.bp.Instant
import kotlin.experimental.or

/**
 * instantNow is captured at construction, so a new instance must be created to re-evaluate expiry
 * later.
 */
class CurrentKeyInfo(val instantNow: Instant = Instant.now()) {
    enum class State { NOT_SET, VALID, INVALID, DEMO_VALID, DEMO_EXPIRED }

    val key: String by lazy { App.config.license.key.value }

    val isDemo: Boolean by lazy { Demo.isDemo(key) }
    val isDemoExpired: Boolean by lazy { if(isDemo) Demo.isExpired(key, instantNow)
        else false }

    val keyInfo: KeyInfo by lazy { KeyInfo(key) }

    /**
     * Order matters: an empty key is NOT_SET before any parsing, and demo keys are classified
     * before KeyInfo is consulted.
     */
    val state: State by lazy {
        when {
            key.isEmpty() -> State.NOT_SET
            isDemo -> if(isDemoExpired) State.DEMO_EXPIRED else State.DEMO_VALID
            keyInfo.keyIsValid -> State.VALID
            else -> State.INVALID
        }
    }

    private fun hasOption(optionFlag: Byte): Boolean {
        if(isDemo) return true //for demo everything is possible

        if(!keyInfo.keyIsValid) return false
        if(!keyInfo.optionIsValid) return false
        // Bitmask test: OR-ing in the flag leaves the option unchanged only if every flag bit is
        // already set. For example, option 0x05 with flag 0x04 gives true, while flag 0x02 gives
        // 0x07 and therefore false.
        return (keyInfo.option == (keyInfo.option or optionFlag))
    }

    //has only values for demo keys or else null
    val instantDemo: Instant?
        get() {
            if(isDemo) return Demo.getTimestamp(key)
            else return null
        }

    //has only values for demo keys or else 0 (seconds)
    val demoRemainingSeconds: Long
        get() {
            // Recomputed on every access, unlike the lazy values, but always measured against the
            // same instantNow.
            val dtTimeStamp = instantDemo
            if(dtTimeStamp != null) return Demo.getLeftSeconds(dtTimeStamp, instantNow)
            else return 0
        }

    val demoRemainingText: String get() = Companion.getRemainingText(demoRemainingSeconds)

    companion object {
        fun getRemainingText(remainingSeconds: Long): String {
            if (remainingSeconds == 0L) {
                return ""
            }
            // Picks the largest unit whose count stays within the next boundary: 45 s gives 45
            // seconds, 90 s gives 1 minute, 7200 s gives 2 hours and 200000 s gives 2 days. Counts
            // are truncated by integer division.
            val remainingTimespan: String = when {
                remainingSeconds <= 1 * 60 -> {
                    Globals.getPluralString(R.plurals.demoRemaining_qunatity_seconds, remainingSeconds)
                }
                remainingSeconds / 60 <= 1 * 60 -> {
                    Globals.getPluralString(R.plurals.demoRemaining_qunatity_minutes, remainingSeconds / 60)
                }
                remainingSeconds / 60 / 60 <= 1 * 24 -> {
                    Globals.getPluralString(R.plurals.demoRemaining_qunatity_hours, (remainingSeconds / 60 / 60))
                }
                else -> {
                    Globals.getPluralString(R.plurals.demoRemaining_qunatity_days, (remainingSeconds / 60 / 60 / 24))
                }
            }
            return Globals.getString(R.string.License_demoRemainingTimespan,  remainingTimespan)
        }
    }
}
