/*
 * Room row for one contact, keyed by a random UUID string, with an index on phone for lookups by
 * number.
 */
package kr.belreria.ansim.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * SQL must say dailyCount, not dailyCallCount; a new contact starts with every flag false, a count
 * of 0 and a limit of 5.
 */
@Entity(tableName = "contacts", indices = [Index("phone")])
data class Contact(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val name: String,
    val phone: String,
    val photo: String = "👤",
    val relationship: String = "",
    val isWhitelisted: Boolean = false,
    val isBlacklisted: Boolean = false,
    val isEmergency: Boolean = false,
    @ColumnInfo(name = "dailyCount") val dailyCallCount: Int = 0,
    val maxDailyCallCount: Int = 5,
    val createdAt: Long = System.currentTimeMillis(),
    val isOnAnsim: Boolean = false
)
