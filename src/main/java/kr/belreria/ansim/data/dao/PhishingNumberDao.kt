package kr.belreria.ansim.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kr.belreria.ansim.data.entity.PhishingNumber

@Dao
interface PhishingNumberDao {
    /**
     * Hyphens are ignored on both sides, so 029998888 finds a row stored as 02-999-8888.
     */
    @Query("SELECT * FROM phishing_numbers WHERE REPLACE(phone, '-', '') = REPLACE(:phone, '-', '') LIMIT 1")
    suspend fun findByPhone(phone: String): PhishingNumber?

    @Query("SELECT COUNT(*) FROM phishing_numbers")
    suspend fun count(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(number: PhishingNumber)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(numbers: List<PhishingNumber>)

    /**
     * Keeps USER_REPORT rows; only numbers of other sources are removed.
     */
    @Query("DELETE FROM phishing_numbers WHERE source != 'USER_REPORT'")
    suspend fun deleteAll()
}
