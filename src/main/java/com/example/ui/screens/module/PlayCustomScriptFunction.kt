/*
 * Makes playCustomScript on the held VoiceStudioViewModel callable as a no-argument function value
 * returning Unit.
 */
package com.example.ui.screens.module

import com.example.presentation.voice.VoiceStudioViewModel

internal class PlayCustomScriptFunction(private val viewModel: VoiceStudioViewModel) : Function0<Unit> {
    override fun invoke() {
        viewModel.playCustomScript()
    }
}
