/*
 * Room access to one pairing row with id 'default', as a Flow or a one-shot suspend read.
 */
package kr.belreria.ansim.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import kr.belreria.ansim.data.entity.Pairing

@Dao
interface PairingDao {
    /**
     * Emits null until a row with id 'default' is inserted.
     */
    @Query("SELECT * FROM pairing WHERE id = 'default' LIMIT 1")
    fun get(): Flow<Pairing?>

    @Query("SELECT * FROM pairing WHERE id = 'default' LIMIT 1")
    suspend fun getSync(): Pairing?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(pairing: Pairing)

    /**
     * Changes nothing when no 'default' row exists yet.
     */
    @Update
    suspend fun update(pairing: Pairing)
}
