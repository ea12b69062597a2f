/*
 * Builds one Room AppDatabase with the listed migrations on first request and caches it, so all
 * later callers share that instance.
 */
package alnera.ru.common.data.database

import android.content.Context
import androidx.room.Room

object Storage {

    private var storage: AppDatabase? = null

    fun getInstance(context: Context, storageName: String): AppDatabase {
        // Once the cache is filled, context and storageName are ignored, even if a different name
        // is passed.
        if (storage != null) {
            return storage!!
        } else {

            storage = Room.databaseBuilder(context, AppDatabase::class.java, storageName)
                .addMigrations(
                    RoomMigration.MIGRATION_5_6,
                    RoomMigration.MIGRATION_6_7,
                    RoomMigration.MIGRATION_17_18
                )
                .build()
            return storage!!
        }
    }

}
