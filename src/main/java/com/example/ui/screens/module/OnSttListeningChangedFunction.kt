/*
 * Passes each listening flag, true or false, straight through to onSttListeningChanged on the held
 * VoiceStudioViewModel.
 */
package com.example.ui.screens.module

import com.example.presentation.voice.VoiceStudioViewModel

internal class OnSttListeningChangedFunction(private val viewModel: VoiceStudioViewModel) : Function1<Boolean, Unit> {
    override fun invoke(listening: Boolean) {
        viewModel.onSttListeningChanged(listening)
    }
}
