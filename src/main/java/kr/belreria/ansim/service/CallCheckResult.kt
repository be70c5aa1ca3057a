package kr.belreria.ansim.service

/**
 * 발신 허용 여부; 거부되면 reason에 사용자에게 보여줄 사유가 담깁니다.
 */
data class CallCheckResult(
    val allowed: Boolean,
    val reason: String = ""
)
