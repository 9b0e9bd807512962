/*
 * Wraps a StudyLabViewModel as a no-argument function value that calls clearPdfAttachment on each
 * invocation.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel

private class ClearPdfAttachment(private val viewModel: StudyLabViewModel) : () -> Unit {
    override fun invoke() = viewModel.clearPdfAttachment()
}
