/*
 * General helpers: conditional choice, branching on null, a non-negative modulo, get-or-create
 * caching and deferred work on the main thread.
 */
package com.garrolor.simplescana.common.extensions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Takes lambdas so only the chosen branch runs; the overload taking plain values evaluates both
 * before the call.
 */
fun <T> iif(condition: Boolean, primaryResult: () -> T, secondaryResult: () -> T): T {
    return if (condition) primaryResult.invoke() else secondaryResult.invoke()
}

fun <Source, Target> Source?.ifSet(setResult: (Source) -> Target, nullResult: () -> Target): Target {
    return if (this != null) setResult.invoke(this) else nullResult.invoke()
}

fun modulo(a: Int, b: Int): Int {
    // For negative a, e.g. modulo(-1, 3): 3 - 1 % 3 = 2. The outer % b maps exact multiples to 0,
    // e.g. -3 gives (3 - 0) % 3 = 0.
    return if (a < 0) (b - (-a % b)) % b else a % b
}

inline fun <T : Any> getOrCreate(getIt: () -> T?, setIt: (T) -> Unit, createIt: () -> T): T {
    // createIt runs only when getIt returns null, and the new value is stored with setIt before
    // being returned.
    return getIt() ?: createIt().apply { setIt(this) }
}

fun parallelize(action: () -> Unit) {
    return parallelize(0, action)
}

fun parallelize(delayMillis: Long, action: () -> Unit) {
    // The delay runs on Default so it does not block the main thread; action then runs on Main.
    // GlobalScope ties neither coroutine to any lifecycle.
    GlobalScope.launch(Dispatchers.Default) {
        if (delayMillis > 0) delay(delayMillis)
        GlobalScope.launch(Dispatchers.Main) {
            action()
        }
    }
}

@Suppress("UNCHECKED_CAST")
fun <T : Any> castToAnything(obj: Any): T {
    return obj as T
}

@Suppress("UNCHECKED_CAST")
fun <T> castToAnythingNullable(obj: Any?): T? {
    return obj as T?
}

fun <T> iif(condition: Boolean, primaryResult: T, secondaryResult: T): T {
    return if (condition) primaryResult else secondaryResult
}
