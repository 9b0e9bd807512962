/*
 * Turns a StudyLabViewModel into a no-argument callable that runs its dismissAiResult method each
 * time it is invoked.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class DismissAiResultFunction(studyLabViewModel: StudyLabViewModel) :
    FunctionReferenceImpl(0, studyLabViewModel, StudyLabViewModel::class.java, "dismissAiResult", "dismissAiResult()V", 0),
    Function0<Any?> {
    /**
     * The receiver is the view model given to the constructor, so this cast matches it.
     */
    override fun invoke() {
        (receiver as StudyLabViewModel).dismissAiResult()
    }
}
