/*
 * Builds and shares one Room database over the customer, product, device and analysis tables,
 * opened lazily from the application context. getInstance guards creation with a volatile field
 * and a class lock, and every DAO comes from that instance. A creation callback reserves customer
 * id 1, and schema upgrades use the registered migrations where a full path exists and otherwise
 * rebuild the tables empty.
 */
package com.dratavo.code.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dratavo.code.DratavoApplication
import com.dratavo.code.database.converters.LocalDateTimeConverter
import com.dratavo.code.database.tables.AnalysisBatchTable
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.database.tables.ProductTable
import com.dratavo.code.models.Constants

/**
 * Raising version needs a matching Migration below or existing data is dropped; with exportSchema
 * false Room writes no schema file to check migrations against.
 */
@Database(
    entities = [
        CustomerTable::class,
        ProductTable::class,
        DeviceTable::class,
        AnalysisBatchTable::class,
        AnalysisEntryTable::class
    ],
    version = 12,
    exportSchema = false
)
@TypeConverters(
    LocalDateTimeConverter::class
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun customerDao(): CustomerDao
    abstract fun productDao(): ProductDao
    abstract fun deviceDao(): DeviceDao
    abstract fun analysisBatchDao(): AnalysisBatchDao
    abstract fun analysisEntryDao(): AnalysisEntryDao

    companion object {
        /**
         * Null until the first getInstance call, and again after destroyInstance, which closes it
         * and makes the next call build a fresh database.
         */
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * Room calls onCreate once, when the database file is first created and its tables exist;
         * opening an existing file does not run it again.
         */
        private var dbCallback: Callback = object : Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                // Customer id 1 is reserved (deleteAll keeps it, the lookups leave it out): new
                // customers are numbered from 2.
                db.execSQL("INSERT INTO sqlite_sequence (name, seq) VALUES (?, ?)", arrayOf<Any>("customer", 1))
            }
        }

        // version 6 -> 7
        private val MIGRATION_6_7: Migration = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite only allows adding a NOT NULL column with a non-null default, so existing
                // entries get an empty mask path.
                database.execSQL("ALTER TABLE analysis_entry " + "ADD COLUMN mask_file_path TEXT DEFAULT '' NOT NULL")
            }
        }

        //version 7 -> 8
        private val MIGRATION_7_8: Migration = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing batches get analysisGroup -1, the same default AnalysisBatchTable uses.
                database.execSQL("ALTER TABLE analysis_batch " + "ADD COLUMN analysisGroup INTEGER DEFAULT -1 NOT NULL")
            }
        }

        // version 11 -> 12
        private val MIGRATION_11_12: Migration = object : Migration(11, 12) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing customers get crmId 1.
                database.execSQL("ALTER TABLE customer " + "ADD COLUMN crmId INTEGER DEFAULT 1 NOT NULL")
            }
        }

        fun getInstance(): AppDatabase? {
            if (instance == null) {
                // The null check is repeated inside the lock, so two threads arriving together
                // build one database.
                synchronized(AppDatabase::class) {
                    // Only an upgrade from 11 has a full migration path to 12; no migration leaves
                    // 8, 9 or 10, so from any older version Room drops and recreates every table.
                    // allowMainThreadQueries lets the plain-return DAO methods run on the UI
                    // thread without Room throwing.
                    if (instance == null) instance = Room.databaseBuilder(
                        DratavoApplication.appContext(),
                        AppDatabase::class.java, Constants.DATABASE_NAME
                    )
                        .addCallback(dbCallback)
                        .addMigrations(MIGRATION_6_7)
                        .addMigrations(MIGRATION_7_8)
                        .addMigrations(MIGRATION_11_12)
                        // allow room to recreate the database, otherwise crash when version upgraded without migration
                        .fallbackToDestructiveMigration()
                        .allowMainThreadQueries()
                        .build()
                }
            }
            return instance
        }

        fun destroyInstance() {
            // Close before clearing the field, so the open connection is released rather than
            // lost.
            instance?.close()
            instance = null
        }
    }
}
