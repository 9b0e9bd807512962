package com.example.presentation.brain

import kotlinx.coroutines.flow.Flow

/// Creates the empty value array, one slot per combined flow.
 class CombineValuesFactory(private val flows: Array<Flow<*>>) : () -> Array<Any?> {
    /**
     * One null slot per flow, filled as each flow emits.
     */
    override fun invoke(): Array<Any?> = arrayOfNulls(flows.size)
}
