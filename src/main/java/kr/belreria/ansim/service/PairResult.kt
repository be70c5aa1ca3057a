/*
 * Carries a success flag plus optional fields that default to empty strings or false.
 */
package kr.belreria.ansim.service

data class PairResult(
    val success: Boolean,
    val code: String = "",
    val expiresAt: String = "",
    val paired: Boolean = false,
    val error: String = ""
)
