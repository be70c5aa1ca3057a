package kr.belreria.ansim.data.entity

import java.util.UUID

/**
 * Days are stored as one comma-separated string; the id is random unless passed.
 */
data class Schedule(
    val id: String = UUID.randomUUID().toString(),
    val contactId: String,
    val contactName: String,
    val contactEmoji: String = "👤",
    val phone: String,
    val hour: Int,
    val minute: Int,
    val daysOfWeek: String = "1,2,3,4,5",
    val enabled: Boolean = true,
    val message: String = ""
)
