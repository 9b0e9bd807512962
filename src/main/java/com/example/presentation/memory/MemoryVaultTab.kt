package com.example.presentation.memory

/** The two sub-sections of Memory Vault. */
enum class MemoryVaultTab { NOTES, SAVED_ANSWERS }
