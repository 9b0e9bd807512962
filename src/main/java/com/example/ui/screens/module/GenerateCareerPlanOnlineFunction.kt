/*
 * Lets a caller trigger generateCareerPlanOnline through a plain Function0; the receiver is fixed
 * at construction and cast back to StudyLabViewModel on every invoke.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class GenerateCareerPlanOnlineFunction(target: Any) : FunctionReferenceImpl(0, target, StudyLabViewModel::class.java, "generateCareerPlanOnline", "generateCareerPlanOnline()V", 0), Function0<Any?> {
    override fun invoke() {
        (this.receiver as StudyLabViewModel).generateCareerPlanOnline()
    }
}
