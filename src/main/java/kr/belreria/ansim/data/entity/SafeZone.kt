/*
 * Room row for a circular zone, defined by a center latitude and longitude and a radius in meters,
 * keyed by a random UUID.
 */
package kr.belreria.ansim.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "safe_zones")
data class SafeZone(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val name: String,
    val emoji: String = "🏠",
    val latitude: Double,
    val longitude: Double,
    val radiusMeters: Int = 200,
    val protectionMode: String = "watch"
)
