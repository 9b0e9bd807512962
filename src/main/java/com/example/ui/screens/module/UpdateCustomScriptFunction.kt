/*
 * Sends each edited script text, unchanged, to updateCustomScript on the held VoiceStudioViewModel
 * as a Function1.
 */
package com.example.ui.screens.module

import com.example.presentation.voice.VoiceStudioViewModel

internal class UpdateCustomScriptFunction(private val viewModel: VoiceStudioViewModel) : Function1<String, Unit> {
    override fun invoke(text: String) {
        viewModel.updateCustomScript(text)
    }
}
