/*
 * Exposes the current online state as an observable flag.
 */
package com.example.data.network

import kotlinx.coroutines.flow.StateFlow

interface NetworkStatusProvider {
    val isOnline: StateFlow<Boolean>
}
