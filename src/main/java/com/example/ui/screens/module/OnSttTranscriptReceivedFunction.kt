/*
 * Two-argument callback that forwards the recognized text and the appendToCustomScript flag, in
 * that order, to onSttTranscriptReceived on the VoiceStudioViewModel.
 */
package com.example.ui.screens.module

import com.example.presentation.voice.VoiceStudioViewModel

internal class OnSttTranscriptReceivedFunction(private val viewModel: VoiceStudioViewModel) : Function2<String, Boolean, Unit> {
    override fun invoke(text: String, appendToCustomScript: Boolean) {
        viewModel.onSttTranscriptReceived(text, appendToCustomScript)
    }
}
