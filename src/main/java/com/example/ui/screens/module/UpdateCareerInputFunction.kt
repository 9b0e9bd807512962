/*
 * Turns updateCareerInput of a bound StudyLabViewModel into a String callback; each call forwards
 * the full text unchanged to the stored receiver.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class UpdateCareerInputFunction(target: Any) : FunctionReferenceImpl(1, target, StudyLabViewModel::class.java, "updateCareerInput", "updateCareerInput(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    override fun invoke(text: String) {
        (this.receiver as StudyLabViewModel).updateCareerInput(text)
    }
}
