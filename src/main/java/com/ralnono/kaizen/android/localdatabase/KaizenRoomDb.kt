package com.ralnono.kaizen.android.localdatabase

import android.content.Context

import androidx.room.Room
import androidx.room.RoomDatabase

import com.ralnono.kaizen.android.localdatabase.dao.CategoryDao
import com.ralnono.kaizen.android.localdatabase.dao.PlantDao
import com.ralnono.kaizen.android.localdatabase.dao.SegmentDao

abstract class KaizenRoomDb : RoomDatabase() {

    abstract fun categoryDao(): CategoryDao

    abstract fun segmentDao(): SegmentDao

    abstract fun plantDao(): PlantDao

    companion object {

        @Volatile
        private var INSTANCE: KaizenRoomDb? = null

        fun getDatabase(context: Context): KaizenRoomDb {
            var instance = INSTANCE

            if (instance == null) {
                synchronized(this) {
                    val dbBuilder =
                            Room.databaseBuilder(
                                    context.applicationContext,
                                    KaizenRoomDb::class.java,
                                    "KaizenRoomDb"
                            )

                    // If the schema version changes with no migration, Room drops and recreates
                    // the tables, so stored rows are lost.
                    // Another thread may have built it while this one waited for the lock.
                    instance = INSTANCE ?: dbBuilder.fallbackToDestructiveMigration().build()
                    INSTANCE = instance
                }
            }
            // instance is non-null here, either read above or just built.
            return instance!!
        }
    }
}
