package com.bradavel.app.data

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedLooper

/**
 * Network answers arrive on other threads and come back through the main looper, which the test
 * thread runs: run it, then wait (bounded) for the next posted message, until done holds.
 */
fun waitOnMainLooper(done: () -> Boolean) {
    val looper = shadowOf(Looper.getMainLooper()) as ShadowPausedLooper
    repeat(400) {
        looper.idle()
        if (done()) return
        looper.poll(25)
    }
    error("main looper: condition not met in time")
}

/** Runs a suspending call off the main thread, so it may hop to Dispatchers.Main on the way. */
fun <T> runOffMain(block: suspend () -> T): T {
    val result = CoroutineScope(Dispatchers.IO).async { block() }
    waitOnMainLooper { result.isCompleted }
    return runBlocking { result.await() }
}
