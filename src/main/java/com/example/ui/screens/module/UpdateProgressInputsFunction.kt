/*
 * Binds updateProgressInputs on a StudyLabViewModel as a four-argument function; topic, subject,
 * percent and minutes are each nullable and forwarded in that order, percent as a boxed Int and
 * minutes as a String.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class UpdateProgressInputsFunction(target: Any) : FunctionReferenceImpl(4, target, StudyLabViewModel::class.java, "updateProgressInputs", "updateProgressInputs(Ljava/lang/String;Ljava/lang/String;Ljava/lang/Integer;Ljava/lang/String;)V", 0), Function4<String?, String?, Int?, String?, Any?> {
    override fun invoke(topic: String?, subject: String?, percent: Int?, minutes: String?) {
        (this.receiver as StudyLabViewModel).updateProgressInputs(topic, subject, percent, minutes)
    }
}
