/*
 * Serves a fixed in-memory list of five modules. observeModules emits that same list once and then
 * completes, so collectors never see updates.
 */
package com.example.data.repository

import com.example.domain.model.ModuleAccent
import com.example.domain.model.ModuleId
import com.example.domain.model.UniverseModule
import com.example.domain.repository.UniverseModuleRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class StaticUniverseModuleRepository : UniverseModuleRepository {
    private val modules = listOf(
        UniverseModule(ModuleId.BRAIN, ModuleAccent.CYAN, "CORE 01"),
        UniverseModule(ModuleId.VOICE, ModuleAccent.VIOLET, "CORE 02"),
        UniverseModule(ModuleId.MEMORY, ModuleAccent.AQUA, "CORE 03"),
        UniverseModule(ModuleId.LAB, ModuleAccent.INDIGO, "CORE 04"),
        UniverseModule(ModuleId.FUTURE, ModuleAccent.AURORA, "CORE 05"),
    )

    override fun observeModules(): Flow<List<UniverseModule>> = flowOf(modules)
    /**
     * This never fails: an id with no matching entry falls back to the first module, BRAIN.
     */
    override fun getModule(moduleId: ModuleId): UniverseModule = modules.firstOrNull { it.id == moduleId } ?: modules.first()
}
