package com.example.data.repository

import java.util.concurrent.CancellationException

/**
 * Runs a local database write, then onLocalMutation. Cancellation propagates to the caller; any
 * other failure becomes a failed Result.
 */
internal suspend fun <T> localWrite(onLocalMutation: suspend () -> Unit, block: suspend () -> T): Result<T> = try {
    val value = block()
    onLocalMutation()
    Result.success(value)
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    Result.failure(e)
}
