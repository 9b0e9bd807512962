/*
 * Passes a voice id string unchanged to selectVoice on the held VoiceStudioViewModel, as a
 * Function1.
 */
package com.example.ui.screens.module

import com.example.presentation.voice.VoiceStudioViewModel

internal class SelectVoiceFunction(private val viewModel: VoiceStudioViewModel) : Function1<String, Unit> {
    override fun invoke(voiceId: String) {
        viewModel.selectVoice(voiceId)
    }
}
