/*
 * Stores a recurring schedule for one contact as a Room row, with a time of day and a set of days.
 */
package kr.belreria.ansim.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * The enabled flag is saved in column isEnabled, so raw queries must use that name.
 */
@Entity(tableName = "schedules")
data class Schedule(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val contactId: String,
    val contactName: String,
    val contactEmoji: String = "👤",
    val phone: String,
    val hour: Int,
    val minute: Int,
    val daysOfWeek: String = "1,2,3,4,5",
    @ColumnInfo(name = "isEnabled") val enabled: Boolean = true,
    val message: String = ""
)
