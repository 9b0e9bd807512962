/*
 * Adapts a bound StudyLabViewModel into a no-argument callback; each call runs checkQuizAnswer on
 * that receiver and yields Unit.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class CheckQuizAnswerFunction(target: Any) : FunctionReferenceImpl(0, target, StudyLabViewModel::class.java, "checkQuizAnswer", "checkQuizAnswer()V", 0), Function0<Any?> {
    override fun invoke() {
        (this.receiver as StudyLabViewModel).checkQuizAnswer()
    }
}
