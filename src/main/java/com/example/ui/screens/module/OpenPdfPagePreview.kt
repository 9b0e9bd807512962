/*
 * Adapts StudyLabViewModel to an (Int) -> Unit callback, passing the page index unchanged to
 * openPdfPagePreview.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel

private class OpenPdfPagePreview(private val viewModel: StudyLabViewModel) : (Int) -> Unit {
    override fun invoke(index: Int) = viewModel.openPdfPagePreview(index)
}
