package at.privatra.sdk.ui.utils.coroutines

import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager
import com.jakewharton.rxrelay2.BehaviorRelay
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

/**
 * Suspends until the callback fires once; onError rethrows the exception to the caller, and a
 * second callback call throws IllegalStateException.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun <T> awaitCallback(block: (callback: BCTokenManager.BCTokenResultCallback<T>) -> Unit): T =
    suspendCancellableCoroutine { continuation ->
        block(object : BCTokenManager.BCTokenResultCallback<T> {
            override fun onResult(result: T) {
                continuation.resume(result)
            }

            override fun onError(error: BCTokenException) {
                continuation.resumeWithException(error)
            }
        })
    }

/**
 * Runs the given [block] asynchronously in [scope] and returns its result, waiting at most [timeoutMillis] if it
 * is positive. Meanwhile a progress coroutine emits `true` to [relay] and emits `false` once it ends; it is
 * cancelled after the [block] has delivered its result.
 */
internal suspend fun <T> runWithProgress(
    scope: CoroutineScope,
    relay: BehaviorRelay<Boolean>?,
    timeoutMillis: Long = -1,
    delay: Long = 1000,
    block: suspend () -> T
): T {
    // Launched before the block so the relay shows true before work starts; finally emits false
    // even on cancellation.
    val progress = scope.launch {
        try {
            relay?.accept(true)
            // Suspends until this progress job gets cancelled
            coroutineContext[Job]!!.join()
        } finally {
            relay?.accept(false)
        }
    }
    // Started in scope, so a timeout ends only the wait below and does not cancel this job.
    val result = scope.async { block() }
    // Zero or negative, including the default -1, waits without limit.
    val value = try {
        if (timeoutMillis > 0) {
            withTimeout(timeoutMillis) {
                result.await()
            }
        } else {
            result.await()
        }
    } finally {
        // Triggers the finally above, emitting false.
        progress.cancel()
    }
    return value
}
