/*
 * Adapts StudyLabViewModel to a (String) -> Unit callback, passing the uri string unchanged to
 * loadPdfFromUri.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel

private class LoadPdfFromUri(private val viewModel: StudyLabViewModel) : (String) -> Unit {
    override fun invoke(uri: String) = viewModel.loadPdfFromUri(uri)
}
