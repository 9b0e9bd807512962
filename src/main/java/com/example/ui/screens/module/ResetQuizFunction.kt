/*
 * Exposes resetQuiz of a bound StudyLabViewModel as a no-argument callback that yields Unit on
 * each call.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class ResetQuizFunction(target: Any) : FunctionReferenceImpl(0, target, StudyLabViewModel::class.java, "resetQuiz", "resetQuiz()V", 0), Function0<Any?> {
    override fun invoke() {
        (this.receiver as StudyLabViewModel).resetQuiz()
    }
}
