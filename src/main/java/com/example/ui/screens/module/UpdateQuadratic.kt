/*
 * Adapts StudyLabViewModel to a three-argument callback, passing a, b and c, each possibly null,
 * unchanged and in order to updateQuadratic.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel

private class UpdateQuadratic(private val viewModel: StudyLabViewModel) : (String?, String?, String?) -> Unit {
    override fun invoke(a: String?, b: String?, c: String?) = viewModel.updateQuadratic(a, b, c)
}
