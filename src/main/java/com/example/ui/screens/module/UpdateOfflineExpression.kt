/*
 * Adapts StudyLabViewModel to a (String) -> Unit callback, passing the expression text unchanged
 * to updateOfflineExpression on each call.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel

private class UpdateOfflineExpression(private val viewModel: StudyLabViewModel) : (String) -> Unit {
    override fun invoke(expression: String) = viewModel.updateOfflineExpression(expression)
}
