package com.garrolor.simplescana.data.threaded

/**
 * Holds one value that several threads read and write; every access is synchronized.
 */
class ThreadedStruct<T>(initial: T) {
    private val locker = Any()
    private var value: T = initial

    var actual: T
        get() {
            synchronized(locker) {
                return value
            }
        }
        set(value) {
            synchronized(locker) {
                this.value = value
            }
        }
}
