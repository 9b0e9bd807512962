/*
 * Binds playSampleGreeting of the held VoiceStudioViewModel into a Function0 that takes no input
 * and returns Unit.
 */
package com.example.ui.screens.module

import com.example.presentation.voice.VoiceStudioViewModel

internal class PlaySampleGreetingFunction(private val viewModel: VoiceStudioViewModel) : Function0<Unit> {
    override fun invoke() {
        viewModel.playSampleGreeting()
    }
}
