package com.example.presentation.memory

/** Independent load state for each Memory Vault section. */
sealed interface VaultSectionState<out T> {
    /**
     * Typed Nothing so, via covariant T, one object serves every section.
     */
    data object Loading : VaultSectionState<Nothing>
    data class Content<T>(val items: List<T>) : VaultSectionState<T>
    data object Empty : VaultSectionState<Nothing>
    data class Error(val message: String) : VaultSectionState<Nothing>
}
