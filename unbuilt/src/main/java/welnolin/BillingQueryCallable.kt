/*
 * Runs one prepared Room query and maps its cursor rows into entities; it serves as the compute
 * step of the LiveData built in BillingRepository. queryType picks both the mapping and the DAO
 * type that source is cast to. Type 0 reads every AugmentedSkuDetails row into a list, type 1
 * reads only the first premium_info row into a PremiumInfo or null, and any other value reads
 * purchase_table rows into PurchaseRecord objects. Each branch closes its cursor in a finally
 * block, even when a column lookup or a row conversion throws.
 */
package welnolin

import android.os.CancellationSignal
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import com.android.billingclient.api.Purchase
import org.json.JSONException
import java.util.concurrent.Callable

/**
 * source is cast without a check, so a DAO that does not match queryType throws
 * ClassCastException.
 */
class BillingQueryCallable(val source: Any?, val query: RoomSQLiteQuery, val queryType: Int) : Callable<Any?> {
    /**
     * The Purchase constructor declares JSONException for malformed purchase JSON, which the
     * purchase branch can raise.
     */
    @Throws(JSONException::class)
    override fun call(): Any? {
        when(queryType) {
            0-> {
                // Passing maybeCopy false and no cancellation signal reads the live cursor
                // directly and cannot be cancelled.
                val _cursor = DBUtil.query(((source as AugmentedSkuDao).database), query, false, null as CancellationSignal?)
                return try {
                    // Throws IllegalArgumentException when a column is missing, before any row is
                    // read.
                    val _cursorIndexOfCanPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "canPurchase")
                    val _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku")
                    val _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type")
                    val _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price")
                    val _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title")
                    val _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description")
                    val _cursorIndexOfOriginalJson = CursorUtil.getColumnIndexOrThrow(_cursor, "originalJson")
                    // Sized to the row count up front, so the list does not grow while rows are
                    // added.
                    val _result = ArrayList<AugmentedSkuDetails>(_cursor.count)
                    while (_cursor.moveToNext()) {
                        val _tmpCanPurchase: Boolean
                        val _tmp = _cursor.getInt(_cursorIndexOfCanPurchase)
                        // SQLite stores booleans as integers, so 1 or 2 gives true and only 0
                        // gives false.
                        _tmpCanPurchase = _tmp != 0
                        val _tmpSku: String?
                        _tmpSku = if (_cursor.isNull(_cursorIndexOfSku)) {
                            null
                        } else {
                            _cursor.getString(_cursorIndexOfSku)
                        }
                        val _tmpType: String?
                        _tmpType = if (_cursor.isNull(_cursorIndexOfType)) {
                            null
                        } else {
                            _cursor.getString(_cursorIndexOfType)
                        }
                        val _tmpPrice: String?
                        _tmpPrice = if (_cursor.isNull(_cursorIndexOfPrice)) {
                            null
                        } else {
                            _cursor.getString(_cursorIndexOfPrice)
                        }
                        val _tmpTitle: String?
                        _tmpTitle = if (_cursor.isNull(_cursorIndexOfTitle)) {
                            null
                        } else {
                            _cursor.getString(_cursorIndexOfTitle)
                        }
                        val _tmpDescription: String?
                        _tmpDescription = if (_cursor.isNull(_cursorIndexOfDescription)) {
                            null
                        } else {
                            _cursor.getString(_cursorIndexOfDescription)
                        }
                        val _tmpOriginalJson: String?
                        _tmpOriginalJson = if (_cursor.isNull(_cursorIndexOfOriginalJson)) {
                            null
                        } else {
                            _cursor.getString(_cursorIndexOfOriginalJson)
                        }
                        // sku is the primary key; a NULL sku would throw NullPointerException at
                        // !! and abort the whole list.
                        _result.add(AugmentedSkuDetails(_tmpCanPurchase, _tmpSku!!, _tmpType, _tmpPrice, _tmpTitle, _tmpDescription, _tmpOriginalJson))
                    }
                    _result
                } finally {
                    _cursor.close()
                }
            }
            1-> {
                val _cursor = DBUtil.query(((source as PremiumInfoDao).__db), query, false, null as CancellationSignal?)
                try {
                    val _cursorIndexOfEntitled = CursorUtil.getColumnIndexOrThrow(_cursor, "entitled")
                    val _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id")
                    val _result: PremiumInfo?
                    if (_cursor.moveToFirst()) {
                        val _tmpEntitled: Boolean
                        val _tmp = _cursor.getInt(_cursorIndexOfEntitled)
                        _tmpEntitled = _tmp != 0
                        _result = PremiumInfo(_tmpEntitled)
                        // id is not a constructor parameter, so it is set after construction.
                        _result.id = _cursor.getInt(_cursorIndexOfId)
                    } else {
                        _result = null
                    }
                    return _result
                } finally {
                    _cursor.close()
                }
            }
            else-> {
                val _cursor = DBUtil.query(((source as PurchaseDao).__db), query, false, null as CancellationSignal?)
                try {
                    val _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data")
                    val _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id")
                    val _result = ArrayList<PurchaseRecord>(_cursor.count)
                    while (_cursor.moveToNext()) {
                        val _tmpData: String?
                        _tmpData = if (_cursor.isNull(_cursorIndexOfData)) {
                            null
                        } else {
                            _cursor.getString(_cursorIndexOfData)
                        }
                        val _tmpPurchase: Purchase
                        // Stored as "<originalJson>|<signature>"
                        val _tmpResult = _tmpData!!.split('|')
                        // split cuts at every '|' and uses only parts 0 and 1, so "{json}|sig"
                        // gives originalJson "{json}" and signature "sig". Data with no '|' throws
                        // IndexOutOfBoundsException, and NULL data throws at the !! above.
                        _tmpPurchase = Purchase(_tmpResult[0], _tmpResult[1])
                        val _item = PurchaseRecord(_tmpPurchase)
                        _item.id = _cursor.getInt(_cursorIndexOfId)
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _cursor.close()
                }
            }
        }
    }

    /**
     * Returns the acquired query to Room's pool when the callable is garbage collected; every
     * queryType does the same.
     */
    fun finalize() {
        when(queryType) {
            0->query.release()
            1->query.release()
            else->query.release()
        }
    }
}
