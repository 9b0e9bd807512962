/*
 * Holds the front and back text of one practice card.
 */
package com.example.ui.screens.module

internal data class PracticeCard(val front: String, val back: String)
