/*
 * Implements (String, String) -> Unit, and each invocation forwards id then text, in that order,
 * to playOrStopItem on the held VoiceStudioViewModel.
 */
package com.example.ui.screens.module

import com.example.presentation.voice.VoiceStudioViewModel

/** Plays or stops an item. */
private class PlayOrStopItemRef(
    private val viewModel: VoiceStudioViewModel,
) : (String, String) -> Unit {
    override fun invoke(id: String, text: String) {
        viewModel.playOrStopItem(id, text)
    }
}
