/*
 * One chat line, marked AI-sent or not, timestamped at creation in epoch milliseconds.
 */
package kr.belreria.ansim.ui.screen

data class ChatMessage(
    val text: String,
    val isAi: Boolean,
    val timestamp: Long = System.currentTimeMillis(),
)
