package com.example.ui.screens.dashboard

// Default item lambda of the grid's items(): yields no value for any item.
object DashboardItemsDefaultKey : (Any?) -> Nothing? {
    /**
     * Always null, whatever the item, so no item gets its own value.
     */
    override fun invoke(item: Any?) = null
}
