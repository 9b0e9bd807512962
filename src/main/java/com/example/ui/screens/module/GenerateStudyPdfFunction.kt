/*
 * Forwards each no-argument call to generateStudyPdf on the StudyLabViewModel given at
 * construction; any other target type fails at invoke time.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class GenerateStudyPdfFunction(target: Any) : FunctionReferenceImpl(0, target, StudyLabViewModel::class.java, "generateStudyPdf", "generateStudyPdf()V", 0), Function0<Any?> {
    override fun invoke() {
        (this.receiver as StudyLabViewModel).generateStudyPdf()
    }
}
