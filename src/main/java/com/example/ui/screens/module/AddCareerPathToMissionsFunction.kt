/*
 * Wraps a bound StudyLabViewModel as a one-argument function that forwards each
 * CareerSuggestionItem to addCareerPathToMissions, so a caller can pass it around as a plain
 * callback.
 */
package com.example.ui.screens.module

import com.example.domain.model.CareerSuggestionItem
import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class AddCareerPathToMissionsFunction(target: Any) : FunctionReferenceImpl(1, target, StudyLabViewModel::class.java, "addCareerPathToMissions", "addCareerPathToMissions(Lcom/example/domain/model/CareerSuggestionItem;)V", 0), Function1<CareerSuggestionItem, Any?> {
    override fun invoke(item: CareerSuggestionItem) {
        (this.receiver as StudyLabViewModel).addCareerPathToMissions(item)
    }
}
