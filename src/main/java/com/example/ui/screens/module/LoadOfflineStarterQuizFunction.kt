/*
 * Binds loadOfflineStarterQuiz on a StudyLabViewModel as a Function0; invoke casts the stored
 * receiver back and calls the method once per call.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class LoadOfflineStarterQuizFunction(target: Any) : FunctionReferenceImpl(0, target, StudyLabViewModel::class.java, "loadOfflineStarterQuiz", "loadOfflineStarterQuiz()V", 0), Function0<Any?> {
    override fun invoke() {
        (this.receiver as StudyLabViewModel).loadOfflineStarterQuiz()
    }
}
