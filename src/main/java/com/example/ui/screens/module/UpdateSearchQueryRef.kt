/*
 * Implements (String) -> Unit over a held MemoryVaultViewModel, and every query string, even an
 * empty one, goes unchanged to updateSearchQuery.
 */
package com.example.ui.screens.module

import com.example.presentation.memory.MemoryVaultViewModel

/** Delegates updateSearchQuery to the ViewModel. */
private class UpdateSearchQueryRef(
    private val viewModel: MemoryVaultViewModel,
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.updateSearchQuery(query)
    }
}
