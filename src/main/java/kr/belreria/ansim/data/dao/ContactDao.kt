/*
 * Room access to contacts: Flow lists filtered by flag, hyphen-insensitive phone lookup, full-row
 * writes, and a daily counter.
 */
package kr.belreria.ansim.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import kr.belreria.ansim.data.entity.Contact

@Dao
interface ContactDao {
    /**
     * Newest first, by createdAt.
     */
    @Query("SELECT * FROM contacts ORDER BY createdAt DESC")
    fun getAll(): Flow<List<Contact>>

    /**
     * Each list reads its own flag; these three lists sort by name, not createdAt.
     */
    @Query("SELECT * FROM contacts WHERE isWhitelisted = 1 ORDER BY name")
    fun getWhitelisted(): Flow<List<Contact>>

    @Query("SELECT * FROM contacts WHERE isBlacklisted = 1 ORDER BY name")
    fun getBlacklisted(): Flow<List<Contact>>

    @Query("SELECT * FROM contacts WHERE isEmergency = 1 ORDER BY name")
    fun getEmergency(): Flow<List<Contact>>

    /**
     * Hyphens are ignored on both sides, so 010-1234-5678 and 01012345678 find the same row;
     * duplicates return one arbitrary row.
     */
    @Query("SELECT * FROM contacts WHERE REPLACE(phone, '-', '') = REPLACE(:phone, '-', '') LIMIT 1")
    suspend fun findByPhone(phone: String): Contact?

    @Query("SELECT * FROM contacts WHERE id = :id")
    suspend fun getById(id: String): Contact?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(contact: Contact)

    /**
     * Rows whose key already exists are replaced rather than rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(contacts: List<Contact>)

    /**
     * Matches by primary key; if no row has that key, nothing changes and no error is raised.
     */
    @Update
    suspend fun update(contact: Contact)

    @Delete
    suspend fun delete(contact: Contact)

    /**
     * An unknown contactId updates no rows.
     */
    @Query("UPDATE contacts SET dailyCount = dailyCount + 1 WHERE id = :contactId")
    suspend fun incrementDailyCount(contactId: String)

    /**
     * Zeroes the counter on every contact at once, not just one; incrementDailyCount adds 1 per
     * call until the next reset.
     */
    @Query("UPDATE contacts SET dailyCount = 0")
    suspend fun resetDailyCounts()
}
