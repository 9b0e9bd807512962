/*
 * Contract for modules: a Flow of all modules, and a plain, non-suspending lookup by ModuleId that
 * returns a non-null module.
 */
package com.example.domain.repository

import com.example.domain.model.ModuleId
import com.example.domain.model.UniverseModule
import kotlinx.coroutines.flow.Flow

interface UniverseModuleRepository {
    fun observeModules(): Flow<List<UniverseModule>>
    fun getModule(moduleId: ModuleId): UniverseModule
}
