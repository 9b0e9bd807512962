/*
 * Forwards an Int option index from a Function1 callback to selectQuizOption on the bound
 * StudyLabViewModel; the index is passed unchanged, with no range check here.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class SelectQuizOptionFunction(target: Any) : FunctionReferenceImpl(1, target, StudyLabViewModel::class.java, "selectQuizOption", "selectQuizOption(I)V", 0), Function1<Int, Any?> {
    override fun invoke(optionIndex: Int) {
        (this.receiver as StudyLabViewModel).selectQuizOption(optionIndex)
    }
}
