/*
 * Packs the chat search text and the three image-attachment values into one
 * BrainChatViewModel.AttachmentState, for use as a combine transform.
 */
package com.example.presentation.brain

import com.example.domain.model.ImageAttachment

/**
 * Combines the chat search and image-attachment values into an AttachmentState.
 */
 class AttachmentStateCombiner : suspend (String, ImageAttachment?, Boolean, String?) -> BrainChatViewModel.AttachmentState {
    /**
     * Each argument maps in order onto the AttachmentState constructor; nothing is checked or
     * changed.
     */
    override suspend fun invoke(
        chatSearch: String,
        image: ImageAttachment?,
        loadingImage: Boolean,
        imgError: String?,
    ): BrainChatViewModel.AttachmentState = BrainChatViewModel.AttachmentState(chatSearch, image, loadingImage, imgError)
}
