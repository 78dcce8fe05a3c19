/*
 * Room data access for the orders table. It covers bulk insert, update by primary key, lookups by
 * id, by index column or by flag bit, and a full wipe. Every read decodes customFields through
 * JsonMapConverter.
 */
package app.order.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.TypeConverters
import androidx.room.Update

@Dao
abstract class OrderDao {
    /**
     * Rows whose id already exists are skipped, not replaced.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertAll(items: List<OrderEntity>)

    @Update
    abstract fun update(item: OrderEntity): Int

    @Query("SELECT * FROM orders WHERE id = :id")
    @TypeConverters(JsonMapConverter::class)
    abstract fun getById(id: Long): OrderEntity?

    @Query("SELECT * FROM orders WHERE flag&4 = 4")
    @TypeConverters(JsonMapConverter::class)
    abstract fun getPending(): List<OrderEntity>

    /**
     * tindex is the column name of OrderEntity.tf.
     */
    @Query("SELECT * FROM orders WHERE tindex = :index")
    @TypeConverters(JsonMapConverter::class)
    abstract fun getByIndex(index: Int): OrderEntity?

    @Query("SELECT * FROM orders")
    @TypeConverters(JsonMapConverter::class)
    abstract fun getAll(): List<OrderEntity>

    @Query("DELETE FROM orders")
    abstract fun clear()
}
