/*
 * Packages loadOfflineCareerBlueprint of a bound StudyLabViewModel as an arity-zero function
 * reference; invoke casts the stored receiver and calls the method.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class LoadOfflineCareerBlueprintFunction(target: Any) : FunctionReferenceImpl(0, target, StudyLabViewModel::class.java, "loadOfflineCareerBlueprint", "loadOfflineCareerBlueprint()V", 0), Function0<Any?> {
    override fun invoke() {
        (this.receiver as StudyLabViewModel).loadOfflineCareerBlueprint()
    }
}
