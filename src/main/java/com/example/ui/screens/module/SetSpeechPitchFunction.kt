/*
 * Passes the Float pitch exactly as given, without clamping, to setSpeechPitch on the held
 * VoiceStudioViewModel.
 */
package com.example.ui.screens.module

import com.example.presentation.voice.VoiceStudioViewModel

internal class SetSpeechPitchFunction(private val viewModel: VoiceStudioViewModel) : Function1<Float, Unit> {
    override fun invoke(pitch: Float) {
        viewModel.setSpeechPitch(pitch)
    }
}
