/*
 * Backs the Room database with two tables, orders and routes, at schema version 3.
 * createOpenHelper builds a RoomOpenHelper delegate that creates, drops, validates and opens the
 * schema, and passes it to the open helper factory from the configuration. On open the delegate
 * stores the database and starts the invalidation tracker, which watches both tables.
 * clearAllTables empties both tables in one transaction, then checkpoints and vacuums the file.
 * orderDao lazily builds one shared OrderDaoImpl, and getRequiredTypeConverters reports the
 * converters that both DAO implementations need.
 */
package com.jalberix.ordermanagement.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.order.data.OrderDao;
import app.order.data.OrderDaoImpl;
import dao.RouteDao;
import dao.RouteDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile, so the unlocked read in orderDao sees a fully built instance that another thread
   * created under the lock.
   */
  private volatile OrderDao _orderDao;

  @NonNull
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps are empty. The table names passed next are
    // the ones the tracker watches, so observers of "orders" or "routes" are told when either
    // table is written.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "orders","routes");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration configuration) {
    // 3 is the schema version that RoomOpenHelper compares with the version stored in the file to
    // choose between create, migrate or plain open. The first hash string passed at the end must
    // match the one written into room_master_table below.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Column types and NOT NULL flags here must match the expected TableInfo in
        // onValidateSchema exactly, or the next open fails validation. orders has a plain INTEGER
        // primary key, so callers supply _id themselves.
        db.execSQL("CREATE TABLE IF NOT EXISTS `orders` (`_id` INTEGER NOT NULL, `name` TEXT, `encoded_path` TEXT, `flag` INTEGER NOT NULL, `x` REAL NOT NULL, `y` REAL NOT NULL, `status` INTEGER NOT NULL, `status_flag` INTEGER NOT NULL, `status_time` INTEGER NOT NULL, `files_count` INTEGER NOT NULL, `tf` TEXT NOT NULL, `tt` TEXT NOT NULL, `trt` TEXT NOT NULL, `r` TEXT NOT NULL, `u` TEXT NOT NULL, `pw` TEXT NOT NULL, `pz` TEXT NOT NULL, `paff` TEXT NOT NULL, `pcid` TEXT NOT NULL, `puic` TEXT NOT NULL, `pntf` INTEGER, `ptags` TEXT NOT NULL, `pname` TEXT, `pphone` TEXT, `pphone2` TEXT, `paddress` TEXT, `pvolume` TEXT, `pcost` TEXT, `p_unloading_time` INTEGER NOT NULL, `p_description` TEXT, `p_e` TEXT NOT NULL, `p_t` TEXT NOT NULL, `r_id` INTEGER, `r_index` INTEGER, `r_mileage` REAL, `r_time` INTEGER, `r_visit_time` INTEGER, `r_name` TEXT, `r_time_to_notify` INTEGER, `r_r` TEXT, `customFields` TEXT, PRIMARY KEY(`_id`))");
        // With AUTOINCREMENT, SQLite assigns routes ids itself and never reuses the id of a
        // deleted row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `routes` (`unit_id` INTEGER NOT NULL, `is_hosting` INTEGER NOT NULL, `group_id` INTEGER, `is_unit_update` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room compares this stored hash with the one given to RoomOpenHelper on each open. A
        // mismatch means the schema changed without a version change, and opening fails.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cf1aadb664127a74caef67a1f76c384f')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only drops tables; Room recreates them through createAllTables during a destructive
        // migration. The registered callbacks are then told through onDestructiveMigration.
        db.execSQL("DROP TABLE IF EXISTS `orders`");
        db.execSQL("DROP TABLE IF EXISTS `routes`");
        // mCallbacks is null when no callbacks were registered, and the check skips notifying in
        // that case.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set, and the tracker is initialised, before the callbacks run, so any
        // callback work sees an open database whose table changes are already tracked.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Removes full-text-search sync triggers before migrations run. This schema declares no
        // FTS tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Expected shape of orders, with 41 columns. The third argument means NOT NULL, and the
        // fourth is the position in the primary key: 1 for _id and 0 for every other column. It is
        // compared with TableInfo.read, which reads the live table. If, for example, `tf` allowed
        // NULL on disk, equals fails and the result carries both descriptions.
        final HashMap<String, TableInfo.Column> _columnsOrders = new HashMap<String, TableInfo.Column>(41);
        _columnsOrders.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("encoded_path", new TableInfo.Column("encoded_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("flag", new TableInfo.Column("flag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("x", new TableInfo.Column("x", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("y", new TableInfo.Column("y", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("status_flag", new TableInfo.Column("status_flag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("status_time", new TableInfo.Column("status_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("files_count", new TableInfo.Column("files_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("tf", new TableInfo.Column("tf", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("tt", new TableInfo.Column("tt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("trt", new TableInfo.Column("trt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("r", new TableInfo.Column("r", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("u", new TableInfo.Column("u", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("pw", new TableInfo.Column("pw", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("pz", new TableInfo.Column("pz", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("paff", new TableInfo.Column("paff", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("pcid", new TableInfo.Column("pcid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("puic", new TableInfo.Column("puic", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("pntf", new TableInfo.Column("pntf", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("ptags", new TableInfo.Column("ptags", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("pname", new TableInfo.Column("pname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("pphone", new TableInfo.Column("pphone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("pphone2", new TableInfo.Column("pphone2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("paddress", new TableInfo.Column("paddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("pvolume", new TableInfo.Column("pvolume", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("pcost", new TableInfo.Column("pcost", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("p_unloading_time", new TableInfo.Column("p_unloading_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("p_description", new TableInfo.Column("p_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("p_e", new TableInfo.Column("p_e", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("p_t", new TableInfo.Column("p_t", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("r_id", new TableInfo.Column("r_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("r_index", new TableInfo.Column("r_index", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("r_mileage", new TableInfo.Column("r_mileage", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("r_time", new TableInfo.Column("r_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("r_visit_time", new TableInfo.Column("r_visit_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("r_name", new TableInfo.Column("r_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("r_time_to_notify", new TableInfo.Column("r_time_to_notify", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("r_r", new TableInfo.Column("r_r", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("customFields", new TableInfo.Column("customFields", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The orders table is expected to have no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrders = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrders = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOrders = new TableInfo("orders", _columnsOrders, _foreignKeysOrders, _indicesOrders);
        final TableInfo _existingOrders = TableInfo.read(db, "orders");
        // On mismatch the method returns at once, so routes is not checked, and RoomOpenHelper
        // reports this message when opening.
        if (!_infoOrders.equals(_existingOrders)) {
          return new RoomOpenHelper.ValidationResult(false, "orders(com.jalberix.ordermanagement.db.OrderEntity).\n"
                  + " Expected:\n" + _infoOrders + "\n"
                  + " Found:\n" + _existingOrders);
        }
        // Same check for routes, with 5 columns. id is the only primary key column, at position 1,
        // and group_id is the only nullable column.
        final HashMap<String, TableInfo.Column> _columnsRoutes = new HashMap<String, TableInfo.Column>(5);
        _columnsRoutes.put("unit_id", new TableInfo.Column("unit_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutes.put("is_hosting", new TableInfo.Column("is_hosting", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutes.put("group_id", new TableInfo.Column("group_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutes.put("is_unit_update", new TableInfo.Column("is_unit_update", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutes.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoutes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoutes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoutes = new TableInfo("routes", _columnsRoutes, _foreignKeysRoutes, _indicesRoutes);
        final TableInfo _existingRoutes = TableInfo.read(db, "routes");
        if (!_infoRoutes.equals(_existingRoutes)) {
          return new RoomOpenHelper.ValidationResult(false, "routes(com.jalberix.ordermanagement.db.RouteEntity).\n"
                  + " Expected:\n" + _infoRoutes + "\n"
                  + " Found:\n" + _existingRoutes);
        }
        // Both tables match, so opening proceeds.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "cf1aadb664127a74caef67a1f76c384f", "611644672c273c74c1bb8409c990d247");
    // The database name comes from the builder configuration, and the callback receives the
    // helper's create, upgrade and open events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the builder decides which SQLite implementation actually opens the file.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Rejects calls on the main thread unless the database allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so if either throws, neither table is emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `orders`");
      _db.execSQL("DELETE FROM `routes`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete throws. Without setTransactionSuccessful, ending the transaction
      // rolls it back.
      super.endTransaction();
      // A full WAL checkpoint copies logged pages into the main file so that VACUUM can shrink it.
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @NonNull
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared, so this list and the set of required specs below are both
    // empty.
    return Arrays.asList();
  }

  @NonNull
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @NonNull
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO implementation lists the converters it needs, and Room checks that each one was
    // supplied to the builder.
    _typeConvertersMap.put(OrderDao.class, OrderDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(RouteDao.class, RouteDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public OrderDao orderDao() {
    // Double-checked locking: once the DAO is set, callers skip the lock. Inside the lock the
    // field is checked again, so two threads racing on the first call still create only one
    // OrderDaoImpl.
    if (_orderDao != null) {
      return _orderDao;
    } else {
      synchronized(this) {
        if(_orderDao == null) {
          _orderDao = new OrderDaoImpl(this);
        }
        return _orderDao;
      }
    }
  }
}
