/*
 * Relays a speech-to-text error message, which may be null, unchanged to onSttError on the held
 * VoiceStudioViewModel.
 */
package com.example.ui.screens.module

import com.example.presentation.voice.VoiceStudioViewModel

internal class OnSttErrorFunction(private val viewModel: VoiceStudioViewModel) : Function1<String?, Unit> {
    override fun invoke(message: String?) {
        viewModel.onSttError(message)
    }
}
