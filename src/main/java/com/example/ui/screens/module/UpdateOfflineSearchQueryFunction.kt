/*
 * Sends each search query text unchanged to updateOfflineSearchQuery on the held
 * BrainChatViewModel as a Function1.
 */
package com.example.ui.screens.module

import com.example.presentation.brain.BrainChatViewModel

internal class UpdateOfflineSearchQueryFunction(private val viewModel: BrainChatViewModel) : Function1<String, Unit> {
    override fun invoke(text: String) {
        viewModel.updateOfflineSearchQuery(text)
    }
}
