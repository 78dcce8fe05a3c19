package dao

import androidx.room.Dao

/**
 * DAO of the `routes` table. The table is created and validated by AppDatabase_Impl; nothing
 * queries it yet.
 */
@Dao
abstract class RouteDao
