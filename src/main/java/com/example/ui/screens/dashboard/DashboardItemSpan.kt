/*
 * Adapts an item-based span lambda to the grid's index-based span signature, passing the span
 * scope through unchanged alongside items[index].
 */
package com.example.ui.screens.dashboard

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class DashboardItemSpan(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * An index outside items throws before span is called.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
