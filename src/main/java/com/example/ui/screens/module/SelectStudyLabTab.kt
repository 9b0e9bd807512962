/*
 * Adapts StudyLabViewModel to a (StudyLabTab) -> Unit callback, so a tab selection is forwarded
 * unchanged to selectTab.
 */
package com.example.ui.screens.module

import com.example.domain.model.StudyLabTab
import com.example.presentation.lab.StudyLabViewModel

private class SelectStudyLabTab(private val viewModel: StudyLabViewModel) : (StudyLabTab) -> Unit {
    override fun invoke(tab: StudyLabTab) = viewModel.selectTab(tab)
}
