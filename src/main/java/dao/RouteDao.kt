package dao

import androidx.room.Dao

/**
 * DAO of the `routes` table. The table is created, validated and emptied (clearAllTables) by
 * AppDatabase_Impl; no code reads it or adds rows to it.
 */
@Dao
abstract class RouteDao
