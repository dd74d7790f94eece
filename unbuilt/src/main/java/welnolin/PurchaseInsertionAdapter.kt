/*
 * Binds a PurchaseRecord into Room's insert for purchase_table. It packs the purchase JSON and
 * signature into one data column joined by '|', which BillingQueryCallable splits back apart.
 */
package welnolin

import androidx.room.EntityInsertionAdapter
import androidx.sqlite.db.SupportSQLiteStatement
import com.sylerel.medical.app.billingrepo.localbilling.LocalWelnoLin_Impl

class PurchaseInsertionAdapter(val dao: PurchaseDao, impl: LocalWelnoLin_Impl) : EntityInsertionAdapter<PurchaseRecord>(impl) {
    override fun bind(statement: SupportSQLiteStatement, value: PurchaseRecord) {
        val purchase = value.purchase
        val _tmp: String? = purchase.originalJson + "|" + purchase.signature
        if (_tmp == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, _tmp)
        }
        statement.bindLong(2, value.id.toLong())
    }

    override fun createQuery(): String {
        // OR ABORT makes an insert with an id that already exists fail instead of replacing the
        // row.
        return "INSERT OR ABORT INTO `purchase_table` (`data`,`id`) VALUES (?,nullif(?, 0))"
    }

}
