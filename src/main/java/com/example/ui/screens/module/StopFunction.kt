/*
 * Exposes stop on the held VoiceStudioViewModel as a no-argument callback value returning Unit.
 */
package com.example.ui.screens.module

import com.example.presentation.voice.VoiceStudioViewModel

internal class StopFunction(private val viewModel: VoiceStudioViewModel) : Function0<Unit> {
    override fun invoke() {
        viewModel.stop()
    }
}
