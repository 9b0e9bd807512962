/*
 * Turns a chosen StudentTutorMode into a call to selectTutorMode on the held BrainChatViewModel,
 * passing the mode unchanged.
 */
package com.example.ui.screens.module

import com.example.domain.model.StudentTutorMode
import com.example.presentation.brain.BrainChatViewModel

internal class SelectTutorModeFunction(private val viewModel: BrainChatViewModel) : Function1<StudentTutorMode, Unit> {
    override fun invoke(mode: StudentTutorMode) {
        viewModel.selectTutorMode(mode)
    }
}
