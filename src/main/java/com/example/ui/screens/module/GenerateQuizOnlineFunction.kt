/*
 * Wraps generateQuizOnline of a bound StudyLabViewModel as a no-argument callback whose Unit
 * result is typed here as Any?.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class GenerateQuizOnlineFunction(target: Any) : FunctionReferenceImpl(0, target, StudyLabViewModel::class.java, "generateQuizOnline", "generateQuizOnline()V", 0), Function0<Any?> {
    override fun invoke() {
        (this.receiver as StudyLabViewModel).generateQuizOnline()
    }
}
