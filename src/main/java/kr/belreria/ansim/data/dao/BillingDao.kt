/*
 * Room access to a single billing row with id 'ansim_user', plus an append-only usage log read
 * newest first.
 */
package kr.belreria.ansim.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import kr.belreria.ansim.data.entity.BillingStatus
import kr.belreria.ansim.data.entity.UsageLog

@Dao
interface BillingDao {
    /**
     * Emits null until a row with id 'ansim_user' exists, so callers must insert that id before
     * update has anything to change.
     */
    @Query("SELECT * FROM billing WHERE id = 'ansim_user' LIMIT 1")
    fun get(): Flow<BillingStatus?>

    @Query("SELECT * FROM billing WHERE id = 'ansim_user' LIMIT 1")
    suspend fun getSync(): BillingStatus?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(billing: BillingStatus)

    @Update
    suspend fun update(billing: BillingStatus)

    /**
     * Has no conflict strategy, so Room's default ABORT applies and a duplicate key makes this
     * insert throw.
     */
    @Insert
    suspend fun insertUsageLog(log: UsageLog)

    @Query("SELECT * FROM usage_logs ORDER BY date DESC")
    fun getUsageLogs(): Flow<List<UsageLog>>
}
