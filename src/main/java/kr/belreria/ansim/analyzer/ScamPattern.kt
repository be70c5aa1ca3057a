/*
 * Pairs a regex pattern with its risk score and description.
 */
package kr.belreria.ansim.analyzer

import kotlin.text.Regex

data class ScamPattern(
    val pattern: Regex,
    val risk: Float,
    val description: String
)
