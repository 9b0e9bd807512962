package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Int? appears as a boxed Integer in the descriptor. All four arguments may be null and are passed
 * through.
 */
private class UpdateProgressInputsFunction(target: Any) : FunctionReferenceImpl(4, target, StudyLabViewModel::class.java, "updateProgressInputs", "updateProgressInputs(Ljava/lang/String;Ljava/lang/String;Ljava/lang/Integer;Ljava/lang/String;)V", 0), Function4<String?, String?, Int?, String?, Any?> {
    override fun invoke(p1: String?, p2: String?, p3: Int?, p4: String?) {
        (this.receiver as StudyLabViewModel).updateProgressInputs(p1, p2, p3, p4)
    }
}
