package com.example.presentation.brain

/** انتقال وضعیت ژنراسیون متنِ مغز — استریمینگ، بارگذاری، idle و خطا */
sealed interface BrainGenerationState {
    data object Idle      : BrainGenerationState
    data object Loading   : BrainGenerationState
    /**
     * Holds the text received so far; the fallback flag is false unless set.
     */
    data class  Streaming(
        val partialText: String,
        val usingFallbackModel: Boolean = false
    ) : BrainGenerationState
    data class  Error(val message: String) : BrainGenerationState
}
