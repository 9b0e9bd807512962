/*
 * Exposes updateQuizTopic of a bound StudyLabViewModel as a one-argument String callback; each
 * topic string is forwarded unchanged to the stored receiver.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class UpdateQuizTopicFunction(target: Any) : FunctionReferenceImpl(1, target, StudyLabViewModel::class.java, "updateQuizTopic", "updateQuizTopic(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    override fun invoke(topic: String) {
        (this.receiver as StudyLabViewModel).updateQuizTopic(topic)
    }
}
