/*
 * Adapts nextQuizQuestion of a bound StudyLabViewModel into a no-argument callback; each invoke
 * calls the method on the stored receiver.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class NextQuizQuestionFunction(target: Any) : FunctionReferenceImpl(0, target, StudyLabViewModel::class.java, "nextQuizQuestion", "nextQuizQuestion()V", 0), Function0<Any?> {
    override fun invoke() {
        (this.receiver as StudyLabViewModel).nextQuizQuestion()
    }
}
