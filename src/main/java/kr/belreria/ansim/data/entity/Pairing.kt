package kr.belreria.ansim.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The fixed id "default" keeps at most one pairing row.
 */
@Entity(tableName = "pairing")
data class Pairing(
    @PrimaryKey val id: String = "default",
    val paired: Boolean = false,
    val guardianName: String = "",
    val guardianPhone: String = "",
    val pairingCode: String = "",
    val codeExpiry: Long = 0,
    val pairedAt: Long = 0
)
