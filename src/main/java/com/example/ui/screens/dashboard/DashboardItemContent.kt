/*
 * Renders one dashboard grid cell by taking the module at the given index, reading the
 * compact-card preference from the Ready state, and handing both to UniverseModuleCard with a
 * click handler. The handler only forwards this module's id to onModuleClick.
 */
package com.example.ui.screens.dashboard

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.domain.model.ModuleId
import com.example.domain.model.UniverseModule
import com.example.presentation.dashboard.DashboardUiState
import com.example.ui.localization.AivoraStrings

class DashboardItemContent(
    private val items: List<UniverseModule>,
    private val strings: AivoraStrings,
    private val uiState: DashboardUiState,
    private val onModuleClick: (ModuleId) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val module = items[index]
        // The grid is only shown once the state is ready.
        val compactCards = (uiState as DashboardUiState.Ready).preferences.compactCards
        // Keyed on both values, so recompositions reuse the same handler until the callback or
        // module changes.
        val onClick = remember(onModuleClick, module) {
            DashboardModuleClick(onModuleClick, module)
        }
        UniverseModuleCard(module, strings, compactCards, onClick)
    }
}
