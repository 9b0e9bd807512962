/*
 * Passes the Float rate exactly as given, without clamping, to setSpeechRate on the held
 * VoiceStudioViewModel.
 */
package com.example.ui.screens.module

import com.example.presentation.voice.VoiceStudioViewModel

internal class SetSpeechRateFunction(private val viewModel: VoiceStudioViewModel) : Function1<Float, Unit> {
    override fun invoke(rate: Float) {
        viewModel.setSpeechRate(rate)
    }
}
