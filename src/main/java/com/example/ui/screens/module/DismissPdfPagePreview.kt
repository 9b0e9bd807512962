/*
 * Wraps a StudyLabViewModel as a no-argument function value that calls dismissPdfPagePreview each
 * time.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel

private class DismissPdfPagePreview(private val viewModel: StudyLabViewModel) : () -> Unit {
    override fun invoke() = viewModel.dismissPdfPagePreview()
}
