/*
 * Adapts an item-based content-type lambda to the index-based form by looking up items[index]
 * first.
 */
package com.example.ui.screens.dashboard

class DashboardItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
