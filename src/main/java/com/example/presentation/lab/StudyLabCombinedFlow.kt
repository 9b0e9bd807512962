/*
 * Exposes the source flows as one StudyLabUiState flow through the coroutines library's internal
 * combine. It emits once every flow has a value, then again on each change.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.example.presentation.lab

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

class StudyLabCombinedFlow(private val flows: Array<Flow<*>>) : Flow<StudyLabUiState> {
    override suspend fun collect(collector: FlowCollector<StudyLabUiState>) {
        collector.combineInternal(flows, StudyLabCombineArrays(flows)) { values ->
            studyLabCombineTransform(values)
        }
    }
}
