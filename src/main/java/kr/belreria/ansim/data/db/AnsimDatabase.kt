/*
 * Declares the Room database that holds ten entity tables, and hands out one shared instance
 * through getInstance. Callers get the database there and then reach each table through its
 * abstract DAO accessor, which Room implements in generated code. Every caller of getInstance
 * within the process shares the same instance.
 */
package kr.belreria.ansim.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import kr.belreria.ansim.data.dao.AlertDao
import kr.belreria.ansim.data.dao.BillingDao
import kr.belreria.ansim.data.dao.CallRecordDao
import kr.belreria.ansim.data.dao.ContactDao
import kr.belreria.ansim.data.dao.PairingDao
import kr.belreria.ansim.data.dao.PhishingNumberDao
import kr.belreria.ansim.data.dao.SafeZoneDao
import kr.belreria.ansim.data.dao.ScheduleDao
import kr.belreria.ansim.data.dao.SettingsDao
import kr.belreria.ansim.data.entity.Alert
import kr.belreria.ansim.data.entity.BillingStatus
import kr.belreria.ansim.data.entity.CallRecord
import kr.belreria.ansim.data.entity.Contact
import kr.belreria.ansim.data.entity.Pairing
import kr.belreria.ansim.data.entity.PhishingNumber
import kr.belreria.ansim.data.entity.SafeZone
import kr.belreria.ansim.data.entity.Schedule
import kr.belreria.ansim.data.entity.Settings
import kr.belreria.ansim.data.entity.UsageLog

/**
 * If version is raised without a migration, the destructive fallback in getInstance drops and
 * recreates the tables, and all stored rows are lost.
 */
@Database(
    entities = [
        Contact::class,
        SafeZone::class,
        PhishingNumber::class,
        Schedule::class,
        CallRecord::class,
        Alert::class,
        Settings::class,
        Pairing::class,
        BillingStatus::class,
        UsageLog::class,
    ],
    version = 3,
    exportSchema = false
)
abstract class AnsimDatabase : RoomDatabase() {
    abstract fun contactDao(): ContactDao
    abstract fun safeZoneDao(): SafeZoneDao
    abstract fun phishingNumberDao(): PhishingNumberDao
    abstract fun scheduleDao(): ScheduleDao
    abstract fun callRecordDao(): CallRecordDao
    abstract fun alertDao(): AlertDao
    abstract fun settingsDao(): SettingsDao
    abstract fun pairingDao(): PairingDao
    abstract fun billingDao(): BillingDao

    companion object {
        /**
         * Volatile makes the instance written under the lock visible to threads that read it
         * outside the lock in getInstance.
         */
        @Volatile private var INSTANCE: AnsimDatabase? = null

        fun getInstance(context: Context): AnsimDatabase {
            // The second null check inside synchronized stops two threads that both saw null from
            // each building a database.
            return INSTANCE ?: synchronized(this) {
                // applicationContext is passed so that the singleton never holds on to an Activity
                // for the life of the process.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AnsimDatabase::class.java,
                    "ansim_phone.db"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }
}
