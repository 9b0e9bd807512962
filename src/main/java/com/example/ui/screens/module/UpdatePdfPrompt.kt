/*
 * Adapts StudyLabViewModel to a (String) -> Unit callback, passing the prompt text unchanged to
 * updatePdfPrompt.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel

private class UpdatePdfPrompt(private val viewModel: StudyLabViewModel) : (String) -> Unit {
    override fun invoke(prompt: String) = viewModel.updatePdfPrompt(prompt)
}
