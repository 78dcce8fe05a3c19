/*
 * Room database base class that exposes the order DAO; its companion is empty.
 */
package com.jalberix.ordermanagement.db

import androidx.room.RoomDatabase
import app.order.data.OrderDao

abstract class AppDatabase : RoomDatabase() {
    abstract fun orderDao(): OrderDao

    companion object
}
