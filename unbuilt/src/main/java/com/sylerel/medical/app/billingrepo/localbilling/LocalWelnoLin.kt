/*
 * Declares a version 1 Room schema with three entity types and Converters for their custom field
 * types. Room generates the class and one DAO per abstract method, and exportSchema false skips
 * writing a schema file.
 */
package com.sylerel.medical.app.billingrepo.localbilling

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import welnolin.AugmentedSkuDao
import welnolin.AugmentedSkuDetails
import welnolin.PremiumInfo
import welnolin.PremiumInfoDao
import welnolin.PurchaseDao
import welnolin.PurchaseRecord
import db.Converters

/**
 * Room database holding the locally cached billing records.
 */
@Database(
    entities = [AugmentedSkuDetails::class, PurchaseRecord::class, PremiumInfo::class],
    exportSchema = false,
    version = 1
)
@TypeConverters(Converters::class)
abstract class LocalWelnoLin : RoomDatabase() {
    abstract fun getSubscriptionDao(): PurchaseDao
    abstract fun getReceiptDao(): AugmentedSkuDao
    abstract fun getPurchaseDao(): PremiumInfoDao


    companion object {
        @Volatile var instance: LocalWelnoLin? = null
    }
}
