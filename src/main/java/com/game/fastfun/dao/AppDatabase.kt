package com.game.fastfun.dao

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.history.HistoryDao

/**
 * AppDatabase: The database class that manages the SQLite database
 * for the application.
 * It provides access to the DAO (Data Access Object).
 */
abstract class AppDatabase : RoomDatabase() {
    // DAO for accessing historical data
    abstract fun getDao(): HistoryDao

    /**
     * One database per process, built from the application context so that a passed Activity is
     * never held by the singleton.
     */
    companion object {
        // Volatile variable used to ensure the singleton
        // instance is thread-safe across multiple threads
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Returns the singleton instance of AppDatabase.
         * If the instance is null, it creates a new one in a
         * thread-safe manner.
         *
         * @param context The context used for creating the database instance.
         * @return The singleton instance of AppDatabase.
         */
        fun getDatabase(context: Context): AppDatabase {
            // If the INSTANCE is already created, return it
            return INSTANCE ?: synchronized(this) {
                // Check again under the lock before building a new instance
                INSTANCE ?: run {
                    // Build the database instance using Room
                    val instance = Room.databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java,
                        "app_database" // Name of the database
                    ).build()
                    // The instance is published inside the lock, so at most one database is built,
                    // and the @Volatile write lets later callers take the lock-free path.
                    INSTANCE = instance
                    instance
                }
            }
        }
    }
}
