/*
 * Wraps a module and a click callback as a no-argument lambda that passes only the module's id
 * when invoked.
 */
package com.example.ui.screens.dashboard

import com.example.domain.model.ModuleId
import com.example.domain.model.UniverseModule

internal class DashboardModuleClick(
    private val onModuleClick: (ModuleId) -> Unit,
    private val module: UniverseModule,
) : () -> Unit {
    override fun invoke() {
        onModuleClick(module.id)
    }
}
