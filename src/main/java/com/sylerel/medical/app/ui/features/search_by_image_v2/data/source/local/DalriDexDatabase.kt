/*
 * A Room database of the two entity tables, reached through one DAO from a single instance per
 * process that is built lazily.
 */
package com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.data.photo.DalriDexDao
import app.data.photo.DalriDexEntity
import app.data.photo.EntityClassificationEntity

/** The recognitions made by search by image, with their possible entities. */
@Database(entities = [DalriDexEntity::class, EntityClassificationEntity::class], version = 1, exportSchema = false)
abstract class DalriDexDatabase : RoomDatabase() {
    abstract fun dalriDexDao(): DalriDexDao

    companion object {
        @Volatile
        private var instance: DalriDexDatabase? = null

        fun getDatabase(context: Context): DalriDexDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, DalriDexDatabase::class.java, "dalridex_database")
                .build().also { instance = it }
        }
    }
}
