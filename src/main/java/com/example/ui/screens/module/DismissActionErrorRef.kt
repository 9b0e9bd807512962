/*
 * Implements () -> Unit over a held MemoryVaultViewModel, so the instance serves as a no-argument
 * callback that calls dismissActionError.
 */
package com.example.ui.screens.module

import com.example.presentation.memory.MemoryVaultViewModel

/** Delegates dismissActionError to the ViewModel. */
private class DismissActionErrorRef(
    private val viewModel: MemoryVaultViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissActionError()
    }
}
