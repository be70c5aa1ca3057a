package kr.belreria.ansim.service

/**
 * AI 채팅 응답 결과
 */
data class AiChatResult(
    val success: Boolean,
    val response: String = ""
)
