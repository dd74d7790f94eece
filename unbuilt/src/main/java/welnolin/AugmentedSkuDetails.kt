/*
 * Room entity for one product's stored details in table AugmentedSkuDetails, keyed by sku; every
 * other column may be null.
 */
package welnolin

import androidx.annotation.Nullable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "AugmentedSkuDetails")
data class AugmentedSkuDetails constructor(
        @JvmField val canPurchase: Boolean,
        @PrimaryKey @ColumnInfo(name = "sku") val sku: String,
        @ColumnInfo(name = "type") @Nullable val type: String?,
        @ColumnInfo(name = "price") @Nullable val price: String?,
        @ColumnInfo(name = "title") @Nullable val title: String?,
        @ColumnInfo(name = "description") @Nullable val description: String?,
        @ColumnInfo(name = "originalJson") @Nullable val originalJson: String?
)
