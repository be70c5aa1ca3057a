/*
 * Room access to safe zones: a Flow of all rows, upsert and delete.
 */
package kr.belreria.ansim.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import kr.belreria.ansim.data.entity.SafeZone

@Dao
interface SafeZoneDao {
    /**
     * There is no ORDER BY, so list order is unspecified.
     */
    @Query("SELECT * FROM safe_zones")
    fun getAll(): Flow<List<SafeZone>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(zone: SafeZone)

    @Delete
    suspend fun delete(zone: SafeZone)
}
