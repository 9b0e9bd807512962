/*
 * The assistant runs either online with AI or in a basic offline mode.
 */
package com.example.domain.model

enum class AssistantMode {
    ONLINE_AI,
    OFFLINE_BASIC
}
