/*
 * Room access to schedules: a full sorted Flow, a Flow of enabled ones, and writes.
 */
package kr.belreria.ansim.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import kr.belreria.ansim.data.entity.Schedule

@Dao
interface ScheduleDao {
    /**
     * Sorted by hour, then minute; getEnabled has no ORDER BY, so its order is unspecified.
     */
    @Query("SELECT * FROM schedules ORDER BY hour, minute")
    fun getAll(): Flow<List<Schedule>>

    /**
     * Only rows with isEnabled stored as 1.
     */
    @Query("SELECT * FROM schedules WHERE isEnabled = 1")
    fun getEnabled(): Flow<List<Schedule>>

    /**
     * Saving a schedule with an existing key replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(schedule: Schedule)

    /**
     * Matched by primary key; a schedule not yet stored is not created here.
     */
    @Update
    suspend fun update(schedule: Schedule)

    @Delete
    suspend fun delete(schedule: Schedule)
}
