/*
 * Thread named with a process-wide number, starting at 1 and taken atomically at each
 * construction.
 */
package app.threading

import java.util.concurrent.atomic.AtomicInteger

open class NamedThread : Thread {
    constructor(target:Runnable):super(target,"dmT-${threadCounter.getAndIncrement()}"){
    }

    companion object {
        @JvmField
        val threadCounter = AtomicInteger(1)

    }
}
