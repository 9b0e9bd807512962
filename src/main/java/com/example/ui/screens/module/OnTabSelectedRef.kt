/*
 * Implements (MemoryVaultTab) -> Unit over a held MemoryVaultViewModel, and each invocation hands
 * the chosen tab unchanged to onTabSelected, with no filtering here.
 */
package com.example.ui.screens.module

import com.example.presentation.memory.MemoryVaultTab
import com.example.presentation.memory.MemoryVaultViewModel

/** Delegates onTabSelected to the ViewModel. */
private class OnTabSelectedRef(
    private val viewModel: MemoryVaultViewModel,
) : (MemoryVaultTab) -> Unit {
    override fun invoke(tab: MemoryVaultTab) {
        viewModel.onTabSelected(tab)
    }
}
