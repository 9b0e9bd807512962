/*
 * Lets a transcript string be passed around as a plain function value that hands it unchanged to
 * appendVoiceTranscript.
 */
package com.example.ui.screens.module

import com.example.presentation.brain.BrainChatViewModel

internal class AppendVoiceTranscriptFunction(private val viewModel: BrainChatViewModel) : Function1<String, Unit> {
    override fun invoke(transcript: String) {
        viewModel.appendVoiceTranscript(transcript)
    }
}
