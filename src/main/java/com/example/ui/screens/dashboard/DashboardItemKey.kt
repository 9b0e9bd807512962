/*
 * Adapts an item-based key lambda to the index-based form; the index must lie within items.
 */
package com.example.ui.screens.dashboard

class DashboardItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
