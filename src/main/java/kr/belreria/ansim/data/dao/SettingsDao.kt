/*
 * Room access to the single settings row with id 1.
 */
package kr.belreria.ansim.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import kr.belreria.ansim.data.entity.Settings

@Dao
interface SettingsDao {
    /**
     * Emits null until a row with id 1 exists.
     */
    @Query("SELECT * FROM settings WHERE id = 1")
    fun get(): Flow<Settings?>

    @Query("SELECT * FROM settings WHERE id = 1")
    suspend fun getSync(): Settings?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(settings: Settings)

    /**
     * Does nothing unless the id-1 row already exists.
     */
    @Update
    suspend fun update(settings: Settings)
}
