package com.example.presentation.brain

/**
 * Log tag naming this view model, for filtering log output.
 */
private const val TAG = "BrainChatViewModel"
