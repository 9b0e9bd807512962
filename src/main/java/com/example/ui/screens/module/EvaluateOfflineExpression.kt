/*
 * Wraps a StudyLabViewModel as a no-argument function value that triggers
 * evaluateOfflineExpression on each invocation.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel

private class EvaluateOfflineExpression(private val viewModel: StudyLabViewModel) : () -> Unit {
    override fun invoke() = viewModel.evaluateOfflineExpression()
}
