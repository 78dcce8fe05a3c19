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
     * A row whose id is stored already is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(items: List<OrderEntity>)

    /**
     * Matches on id and returns the rows changed, 0 if the id is not stored.
     */
    @Update
    abstract fun update(item: OrderEntity): Int

    @Query("SELECT * FROM orders WHERE _id = :id")
    @TypeConverters(JsonMapConverter::class)
    abstract fun getById(id: Long): OrderEntity?

    @Query("SELECT * FROM orders ORDER BY r_index")
    @TypeConverters(JsonMapConverter::class)
    abstract fun getAllByRouteIndex(): List<OrderEntity>

    @Query("SELECT * FROM orders WHERE status = :status ORDER BY r_visit_time LIMIT 1")
    @TypeConverters(JsonMapConverter::class)
    abstract fun getFirstByStatus(status: Int): OrderEntity?

    @Query("SELECT * FROM orders GROUP BY _id ORDER BY MIN(r_visit_time)")
    @TypeConverters(JsonMapConverter::class)
    abstract fun getAll(): List<OrderEntity>

    @Query("DELETE FROM orders")
    abstract fun clear()
}
