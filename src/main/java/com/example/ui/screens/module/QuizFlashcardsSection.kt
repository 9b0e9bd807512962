/*
 * Shows a bilingual study panel with two independent parts: a flashcard deck the user flips and
 * pages through, and a three-question multiple-choice quiz with a running score. The language
 * check chooses between two parallel content sets, and both the English and Kannada sets hold
 * three cards and three questions. All progress lives in six saveable state values that clicks
 * update. Each change recomposes the panel, which reads those values back to decide what to draw.
 */
package com.example.ui.screens.module

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.domain.model.AppLanguage
import com.example.ui.components.GlassCard

@Composable
fun QuizFlashcardsSection(language: AppLanguage, color: Color) {
    // Chosen once per composition and reused for every label below, so a language change swaps all
    // text and content together on the next recomposition.
    val isKn = language == AppLanguage.KANNADA
    // Both branches hold three cards, so a saved cardIndex stays in range when the language
    // changes mid-session. The list must not be empty, because the paging arithmetic below divides
    // by its size.
    val cards = if (isKn) listOf(
        PracticeCard(
            "ದ್ಯುತಿಸಂಶ್ಲೇಷಣೆ ಎಂದರೇನು?",
            "ಸಸ್ಯಗಳು ಸೂರ್ಯನ ಬೆಳಕನ್ನು ಬಳಸಿ ಆಹಾರ ತಯಾರಿಸುವ ಪ್ರಕ್ರಿಯೆ.",
        ),
        PracticeCard(
            "ನೀರಿನ ರಾಸಾಯನಿಕ ಸೂತ್ರ ಯಾವುದು?",
            "H₂O — ಎರಡು ಹೈಡ್ರೋಜನ್ ಮತ್ತು ಒಂದು ಆಮ್ಲಜನಕ ಪರಮಾಣು.",
        ),
        PracticeCard("ಭೂಮಿಯ ನೈಸರ್ಗಿಕ ಉಪಗ್ರಹ ಯಾವುದು?", "ಚಂದ್ರ."),
    ) else listOf(
        PracticeCard(
            "What is photosynthesis?",
            "The process by which plants use sunlight to make food.",
        ),
        PracticeCard(
            "What is the chemical formula of water?",
            "H₂O — two hydrogen atoms and one oxygen atom.",
        ),
        PracticeCard("What is Earth's natural satellite?", "The Moon."),
    )
    // The answer field is a zero-based index into options: answer = 1 picks the second entry. Both
    // language sets use the same answer indices in the same order, so score and questionIndex
    // carry over if the language changes.
    val questions = if (isKn) listOf(
        PracticeQuestion(
            question = "ಸಸ್ಯಗಳು ಆಹಾರ ತಯಾರಿಸಲು ಮುಖ್ಯವಾಗಿ ಯಾವುದನ್ನು ಬಳಸುತ್ತವೆ?",
            options = listOf("ಚಂದ್ರನ ಬೆಳಕು", "ಸೂರ್ಯನ ಬೆಳಕು", "ಮಣ್ಣಿನ ಕಲ್ಲು", "ಗಾಳಿ ಮಾತ್ರ"),
            answer = 1,
            explanation = "ಸೂರ್ಯನ ಬೆಳಕು ದ್ಯುತಿಸಂಶ್ಲೇಷಣೆಗೆ ಶಕ್ತಿಯನ್ನು ಒದಗಿಸುತ್ತದೆ.",
        ),
        PracticeQuestion(
            question = "ನೀರಿನ ಸೂತ್ರ ಯಾವುದು?",
            options = listOf("CO₂", "O₂", "H₂O", "NaCl"),
            answer = 2,
            explanation = "ನೀರಿನಲ್ಲಿ ಎರಡು ಹೈಡ್ರೋಜನ್ ಮತ್ತು ಒಂದು ಆಮ್ಲಜನಕ ಪರಮಾಣುಗಳಿವೆ.",
        ),
        PracticeQuestion(
            question = "ಭೂಮಿಯ ಉಪಗ್ರಹ ಯಾವುದು?",
            options = listOf("ಮಂಗಳ", "ಸೂರ್ಯ", "ಶುಕ್ರ", "ಚಂದ್ರ"),
            answer = 3,
            explanation = "ಚಂದ್ರನು ಭೂಮಿಯ ನೈಸರ್ಗಿಕ ಉಪಗ್ರಹ.",
        ),
    ) else listOf(
        PracticeQuestion(
            question = "What do plants mainly use to make food?",
            options = listOf("Moonlight", "Sunlight", "Rocks", "Only air"),
            answer = 1,
            explanation = "Sunlight provides the energy for photosynthesis.",
        ),
        PracticeQuestion(
            question = "What is the formula for water?",
            options = listOf("CO₂", "O₂", "H₂O", "NaCl"),
            answer = 2,
            explanation = "Water contains two hydrogen atoms and one oxygen atom.",
        ),
        PracticeQuestion(
            question = "What is Earth's natural satellite?",
            options = listOf("Mars", "The Sun", "Venus", "The Moon"),
            answer = 3,
            explanation = "The Moon is Earth's natural satellite.",
        ),
    )

    // rememberSaveable keeps these values across configuration changes such as rotation. They live
    // here rather than with the lists, so they persist while the lists are rebuilt on every
    // composition.
    var cardIndex by rememberSaveable { mutableIntStateOf(0) }
    var showAnswer by rememberSaveable { mutableStateOf(false) }
    var questionIndex by rememberSaveable { mutableIntStateOf(0) }
    // -1 means no option is picked yet for the current question. Any value of 0 or more both
    // reveals the feedback block and locks the option cards.
    var selectedAnswer by rememberSaveable { mutableIntStateOf(-1) }
    var score by rememberSaveable { mutableIntStateOf(0) }
    // Switches the quiz card between the question view and the score summary. Only the last
    // question's button sets it, and only Try again clears it.
    var quizFinished by rememberSaveable { mutableStateOf(false) }

    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        GlassCard(modifier = Modifier.fillMaxWidth(), cornerRadius = 22.dp) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    text = if (isKn) "🧠 ಫ್ಲ್ಯಾಶ್‌ಕಾರ್ಡ್‌ಗಳು" else "🧠 Flashcards",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    text = if (isKn) "ನೆನಪಿಸಿಕೊಳ್ಳಲು ಕಾರ್ಡ್ ಮೇಲೆ ಟ್ಯಾಪ್ ಮಾಡಿ." else "Tap the card to reveal the answer.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // A tap anywhere on the card toggles showAnswer, which chooses both the label and
                // the text shown below. Paging resets showAnswer, so a new card always opens on
                // its front.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { showAnswer = !showAnswer },
                    colors = CardDefaults.cardColors(
                        containerColor = color.copy(alpha = 0.16f),
                    ),
                    shape = RoundedCornerShape(18.dp),
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(22.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Text(
                            text = if (showAnswer) {
                                if (isKn) "ಉತ್ತರ" else "ANSWER"
                            } else {
                                if (isKn) "ಪ್ರಶ್ನೆ" else "QUESTION"
                            },
                            style = MaterialTheme.typography.labelMedium,
                            color = color,
                            fontWeight = FontWeight.Bold,
                        )
                        // Reads front or back of the current card. cardIndex stays in range
                        // because both buttons wrap it modulo cards.size.
                        Text(
                            text = if (showAnswer) cards[cardIndex].back else cards[cardIndex].front,
                            style = MaterialTheme.typography.titleMedium,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            text = if (isKn) "ಟ್ಯಾಪ್ ಮಾಡಿ ತಿರುಗಿಸಿ" else "Tap to flip",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Adding cards.size before the modulo keeps the result non-negative, so paging
                    // back wraps instead of going negative. With three cards and cardIndex 0: (0 -
                    // 1 + 3) % 3 = 2, the last card.
                    OutlinedButton(
                        onClick = {
                            cardIndex = (cardIndex - 1 + cards.size) % cards.size
                            showAnswer = false
                        },
                        modifier = Modifier.weight(1f),
                    ) { Text(if (isKn) "ಹಿಂದೆ" else "Previous") }
                    // Paging forward wraps the same way: from index 2 with three cards, (2 + 1) %
                    // 3 = 0.
                    Button(
                        onClick = {
                            cardIndex = (cardIndex + 1) % cards.size
                            showAnswer = false
                        },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = color),
                    ) { Text(if (isKn) "ಮುಂದೆ" else "Next") }
                }
                // Shows a one-based position, so index 0 of three cards reads "1 / 3".
                Text(
                    text = "${cardIndex + 1} / ${cards.size}",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }

        GlassCard(modifier = Modifier.fillMaxWidth(), cornerRadius = 22.dp) {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    text = if (isKn) "🎯 ಅಭ್ಯಾಸ ಕ್ವಿಜ್" else "🎯 Practice Quiz",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                // In the summary view, selectedAnswer still holds the last pick, and the reset
                // button clears it along with the other quiz state.
                if (quizFinished) {
                    Text(
                        text = if (isKn) {
                            "ನಿಮ್ಮ ಅಂಕ: $score / ${questions.size}"
                        } else {
                            "Your score: $score / ${questions.size}"
                        },
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                        color = color,
                    )
                    Text(
                        text = if (isKn) "ಅಭ್ಯಾಸ ಮುಂದುವರಿಸಿ — ಮತ್ತೆ ಪ್ರಯತ್ನಿಸಿ!" else "Keep learning — try again!",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Resets only quiz state. The flashcard position and face are left as they
                    // are.
                    Button(
                        onClick = {
                            questionIndex = 0
                            selectedAnswer = -1
                            score = 0
                            quizFinished = false
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = color),
                    ) { Text(if (isKn) "ಮತ್ತೆ ಪ್ರಾರಂಭಿಸಿ" else "Try again") }
                } else {
                    // Safe to index here because questionIndex is only raised when it is below
                    // lastIndex, and the reset sets it back to 0.
                    val question = questions[questionIndex]
                    Text(
                        text = "${questionIndex + 1} / ${questions.size}  •  ${if (isKn) "ಅಂಕ" else "Score"}: $score",
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Text(
                        text = question.question,
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Each option is drawn as a tappable card whose tint depends on the current
                    // selection.
                    question.options.forEachIndexed { index, option ->
                        val isCorrect = selectedAnswer >= 0 && index == question.answer
                        // Branch order matters. Once any pick exists, the correct option takes the
                        // correct tint first, even when the user chose it. Only a wrong pick
                        // reaches the second branch. Example with answer 1: picking 0 tints 0 as
                        // wrong and 1 as correct, while picking 1 tints only 1, as correct.
                        val containerColor = when {
                            isCorrect -> Color(0xFF1B8A62).copy(alpha = 0.22f)
                            selectedAnswer == index -> Color(0xFFC65A5A).copy(alpha = 0.2f)
                            else -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)
                        }
                        // A card whose index matches the pick gets the second tint only when it is
                        // not the answer. Every other card keeps the neutral surface tint.
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(enabled = selectedAnswer == -1) {
                                    selectedAnswer = index
                                    // The score is updated inside the click, not derived from
                                    // selectedAnswer, so it builds up across questions even though
                                    // selectedAnswer is cleared on each advance.
                                    if (index == question.answer) score += 1
                                },
                            colors = CardDefaults.cardColors(containerColor = containerColor),
                            shape = RoundedCornerShape(14.dp),
                        ) {
                            Text(
                                text = option,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(14.dp),
                                color = MaterialTheme.colorScheme.onSurface,
                            )
                        }
                    }
                    // The feedback, explanation and advance button appear only after a pick. There
                    // is no way to skip a question unanswered.
                    if (selectedAnswer >= 0) {
                        // This value is recomputed from state on each recomposition and only
                        // chooses the message. It does not touch score.
                        val correct = selectedAnswer == question.answer
                        Text(
                            text = if (correct) {
                                if (isKn) "ಸರಿಯಾದ ಉತ್ತರ!" else "Correct!"
                            } else {
                                // If the pick was wrong, the message names the correct option by
                                // looking it up through the answer index.
                                if (isKn) {
                                    "ಸರಿಯಾದ ಉತ್ತರ: ${question.options[question.answer]}"
                                } else {
                                    "Correct answer: ${question.options[question.answer]}"
                                }
                            },
                            fontWeight = FontWeight.Bold,
                            color = color,
                        )
                        Text(
                            text = question.explanation,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        // On the last question the button ends the quiz without clearing
                        // selectedAnswer. Otherwise it advances and clears the pick, which
                        // re-enables the option cards. With three questions, lastIndex is 2, so
                        // the third answer leads to the summary.
                        Button(
                            onClick = {
                                if (questionIndex == questions.lastIndex) {
                                    quizFinished = true
                                } else {
                                    questionIndex += 1
                                    selectedAnswer = -1
                                }
                            },
                            colors = ButtonDefaults.buttonColors(containerColor = color),
                        ) {
                            // The label uses the same lastIndex check as the click handler, so the
                            // text always matches what the tap will do.
                            Text(
                                if (questionIndex == questions.lastIndex) {
                                    if (isKn) "ಫಲಿತಾಂಶ" else "See result"
                                } else {
                                    if (isKn) "ಮುಂದಿನ ಪ್ರಶ್ನೆ" else "Next question"
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}
