/*
 * Implements () -> Unit over a held MemoryVaultViewModel, and invoking the instance calls
 * retryLoad once.
 */
package com.example.ui.screens.module

import com.example.presentation.memory.MemoryVaultViewModel

/** Delegates retryLoad to the ViewModel. */
private class RetryLoadRef(
    private val viewModel: MemoryVaultViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.retryLoad()
    }
}
