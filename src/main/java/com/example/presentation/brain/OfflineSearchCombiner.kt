package com.example.presentation.brain

import com.example.data.offline.OfflineStudentHelper
import com.example.domain.model.Conversation
import com.example.domain.model.Note
import com.example.domain.model.OfflineSearchMatch
import com.example.domain.model.SavedAnswer

/**
 * Runs the offline local-vault search over notes, saved answers, and conversations.
 */
 class OfflineSearchCombiner : suspend (
    String,
    List<Note>,
    List<SavedAnswer>,
    List<Conversation>,
) -> List<OfflineSearchMatch> {
    /**
     * Re-runs the whole vault search whenever any of the four inputs emits; the query is handed
     * to searchLocalVault as is.
     */
    override suspend fun invoke(
        query: String,
        notes: List<Note>,
        savedAnswers: List<SavedAnswer>,
        conversations: List<Conversation>,
    ): List<OfflineSearchMatch> =
        OfflineStudentHelper.searchLocalVault(
            query,
            notes,
            savedAnswers,
            conversations,
        )
}
