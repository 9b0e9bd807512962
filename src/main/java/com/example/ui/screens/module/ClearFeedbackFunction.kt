/*
 * Wraps one StudyLabViewModel as a no-argument callable; each call runs clearFeedback on that same
 * view model, which is held as the bound receiver.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class ClearFeedbackFunction(studyLabViewModel: StudyLabViewModel) :
    FunctionReferenceImpl(0, studyLabViewModel, StudyLabViewModel::class.java, "clearFeedback", "clearFeedback()V", 0),
    Function0<Any?> {
    /**
     * The cast holds because the constructor passes the view model as the receiver.
     */
    override fun invoke() {
        (receiver as StudyLabViewModel).clearFeedback()
    }
}
