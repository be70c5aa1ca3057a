/*
 * Room access to call records, with counts taken since a caller-supplied timestamp.
 */
package kr.belreria.ansim.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import kr.belreria.ansim.data.entity.CallRecord

@Dao
interface CallRecordDao {
    @Query("SELECT * FROM call_records ORDER BY timestamp DESC")
    fun getAll(): Flow<List<CallRecord>>

    /**
     * Returns null when no record has this id.
     */
    @Query("SELECT * FROM call_records WHERE id = :id")
    suspend fun getById(id: String): CallRecord?

    @Query("SELECT COUNT(*) FROM call_records WHERE timestamp > :since")
    suspend fun countToday(since: Long): Int

    /**
     * The timestamp comparison is strict, so a record stamped exactly at since is not counted; in
     * these counts a riskLevel of 'medium' or 'HIGH' never matches.
     */
    @Query("SELECT COUNT(*) FROM call_records WHERE riskLevel IN ('high', 'critical') AND timestamp > :since")
    suspend fun countDangerous(since: Long): Int

    /**
     * Stored riskLevel and status values must equal these literals exactly to be counted.
     */
    @Query("SELECT COUNT(*) FROM call_records WHERE status = 'blocked' AND timestamp > :since")
    suspend fun countBlocked(since: Long): Int

    /**
     * REPLACE removes any row with the same key first, so saving an existing record again
     * overwrites it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(record: CallRecord)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(records: List<CallRecord>)
}
