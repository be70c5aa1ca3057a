package kr.belreria.ansim.data.entity

import java.util.UUID

/**
 * date defaults to epoch milliseconds at construction; the id is random per instance.
 */
data class UsageLog(
    val id: String = UUID.randomUUID().toString(),
    val date: Long = System.currentTimeMillis(),
    val type: String,
    val cost: Int,
    val callId: String? = null,
    val contactName: String = ""
)
