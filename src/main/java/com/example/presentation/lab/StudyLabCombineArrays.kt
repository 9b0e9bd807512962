/*
 * Gives combine a fresh null-filled array, one slot per source flow.
 */
package com.example.presentation.lab

import kotlinx.coroutines.flow.Flow

class StudyLabCombineArrays(private val flows: Array<Flow<*>>) : () -> Array<Any?> {
        override fun invoke(): Array<Any?> {
            return kotlin.arrayOfNulls<Any?>(flows.size)
        }
    }
