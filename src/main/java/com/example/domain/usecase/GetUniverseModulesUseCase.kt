package com.example.domain.usecase

import com.example.domain.model.ModuleId
import com.example.domain.model.UniverseModule
import com.example.domain.repository.UniverseModuleRepository
import kotlinx.coroutines.flow.Flow

class GetUniverseModulesUseCase(
    private val repository: UniverseModuleRepository,
) {
    /**
     * No filtering or sorting happens here, so list order is whatever the repository emits.
     */
    operator fun invoke(): Flow<List<UniverseModule>> = repository.observeModules()

    /**
     * A synchronous lookup; the repository falls back to its first module, so it never returns null.
     */
    fun getById(moduleId: ModuleId): UniverseModule = repository.getModule(moduleId)
}
