package kr.belreria.ansim.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The fixed id of 1 keeps at most one pairing row.
 */
@Entity(tableName = "pairing")
data class Pairing(
    @PrimaryKey val id: Int = 1,
    val paired: Boolean = false,
    val guardianName: String = "",
    val guardianPhone: String = "",
    val pairingCode: String = "",
    val codeExpiry: Long = 0,
    val pairedAt: Long = 0
)
