/*
 * Stores OrderEntity objects in the SQLite table orders and reads them back, filling in the
 * methods of OrderDao for a Room database. The constructor builds two write adapters: INSERT OR
 * REPLACE for insertAll and UPDATE OR REPLACE keyed on _id for update. Both bind the same 41
 * columns in the same order, and a shared JsonMapConverter turns the customFields map into JSON
 * text. The four read methods each run a SELECT *, look up every column index by name, and rebuild
 * one entity per row, parsing the JSON back into a LinkedHashMap. Each of the three writes runs in
 * its own transaction on the shared RoomDatabase, and each read closes its cursor and releases its
 * pooled query in a finally block.
 */
package app.order.data;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The class is final and holds no per-call state beyond its statement holders, so every method is
 * a self-contained round trip: prepare or acquire SQL, run it against __db, and free what it
 * acquired before returning or throwing.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OrderDaoImpl extends OrderDao {
  // The one database all statements are compiled against; every method checks the
  // suspending-transaction guard on it before touching SQL, and the write methods open and close
  // their transactions on it.
  private final RoomDatabase __db;

  // Used only by insertAll; its SQL and binding order are defined in the constructor and must stay
  // in step with the update adapter's first 41 positions.
  private final EntityInsertionAdapter<OrderEntity> __insertionAdapterOfOrderEntity;

  // Builds the UPDATE OR REPLACE statement keyed on `_id`. The method named update uses this
  // adapter, not the insertion adapter.
  private final EntityDeletionOrUpdateAdapter<OrderEntity> __updateAdapterOfOrderEntity;

  // Holds the DELETE used by clear; a SharedSQLiteStatement compiles its SQL on first acquire and
  // hands the same compiled statement back on later acquires when it is free.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  // Prepared here, but no method of this DAO runs it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  // One converter instance serves every bind and every read in this class, so the JSON format
  // written by toJson is the one fromJson must accept.
  private final JsonMapConverter __jsonMapConverter = new JsonMapConverter();

  // Only creates the four statement holders; no SQL is compiled or run here, because each holder
  // calls its createQuery when first acquired.
  public OrderDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // Binding happens once per entity passed to insert, so the same compiled INSERT is reused for
    // a whole list rather than rebuilt per row.
    this.__insertionAdapterOfOrderEntity = new EntityInsertionAdapter<OrderEntity>(__db) {
      @Override
      public String createQuery() {
        // This statement lists 41 columns and 41 placeholders. Each placeholder's position is the
        // number bind uses below, so `_id` is 1 and `customFields` is 41. Under OR REPLACE, SQLite
        // deletes any existing row that clashes on a unique constraint before inserting, instead
        // of failing.
        return "INSERT OR REPLACE INTO `orders` (`_id`,`name`,`encoded_path`,`flag`,`x`,`y`,`status`,`status_flag`,`status_time`,`files_count`,`tf`,`tt`,`trt`,`r`,`u`,`pw`,`pz`,`paff`,`pcid`,`puic`,`pntf`,`ptags`,`pname`,`pphone`,`pphone2`,`paddress`,`pvolume`,`pcost`,`p_unloading_time`,`p_description`,`p_e`,`p_t`,`r_id`,`r_index`,`r_mileage`,`r_time`,`r_visit_time`,`r_name`,`r_time_to_notify`,`r_r`,`customFields`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fields whose getter returns an object are checked for null first; primitive getters such
      // as getFlag or getStatus are bound directly because they cannot be null.
      @Override
      public void bind(final SupportSQLiteStatement stmt, final OrderEntity entity) {
        // Positions start at 1, not 0, and must follow createQuery()'s columns exactly. Inserting a
        // column in the middle shifts every later number.
        stmt.bindLong(1, entity.getId());
        // Android's bindString rejects a null argument, so a null name must go through bindNull;
        // the same pattern repeats for every nullable string below.
        if (entity.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getName());
        }
        if (entity.getEncodedPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getEncodedPath());
        }
        // flag is a primitive long, so the column receives a plain integer with no NULL case.
        stmt.bindLong(4, entity.getFlag());
        // x and y are bound as doubles here, but the readers fetch them with getFloat, so anything
        // finer than float precision is not kept across a write and read.
        stmt.bindDouble(5, entity.getX());
        stmt.bindDouble(6, entity.getY());
        // status and files_count are Java ints widened to long for binding; the readers narrow
        // them back with getInt.
        stmt.bindLong(7, entity.getStatus());
        stmt.bindLong(8, entity.getStatusFlag());
        stmt.bindLong(9, entity.getStatusTime());
        stmt.bindLong(10, entity.getFilesCount());
        // tf, tt and trt follow the string pattern: null becomes a SQL NULL, anything else is
        // stored as text unchanged.
        if (entity.getTf() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, entity.getTf());
        }
        if (entity.getTt() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.getTt());
        }
        if (entity.getTrt() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, entity.getTrt());
        }
        if (entity.getR() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, entity.getR());
        }
        if (entity.getU() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, entity.getU());
        }
        if (entity.getPw() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, entity.getPw());
        }
        if (entity.getPz() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, entity.getPz());
        }
        if (entity.getPaff() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, entity.getPaff());
        }
        if (entity.getPcid() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, entity.getPcid());
        }
        if (entity.getPuic() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, entity.getPuic());
        }
        // pntf is a boxed Long; the null test comes first because unboxing a null for bindLong
        // would throw a NullPointerException.
        if (entity.getPntf() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, entity.getPntf());
        }
        if (entity.getPtags() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, entity.getPtags());
        }
        if (entity.getPname() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, entity.getPname());
        }
        if (entity.getPphone() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, entity.getPphone());
        }
        if (entity.getPphone2() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, entity.getPphone2());
        }
        if (entity.getPaddress() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, entity.getPaddress());
        }
        if (entity.getPvolume() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, entity.getPvolume());
        }
        if (entity.getPcost() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, entity.getPcost());
        }
        // p_unloading_time is primitive and always bound as an integer, unlike the nullable
        // description and extra columns around it.
        stmt.bindLong(29, entity.getPUnloadingTime());
        if (entity.getPDescription() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, entity.getPDescription());
        }
        if (entity.getPExtraOne() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, entity.getPExtraOne());
        }
        if (entity.getPExtraTwo() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, entity.getPExtraTwo());
        }
        // The r_ group is made of boxed types, each guarded by a null check so a missing value is
        // stored as NULL rather than 0.
        if (entity.getRId() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindLong(33, entity.getRId());
        }
        if (entity.getRIndex() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindLong(34, entity.getRIndex());
        }
        // r_mileage is a Double, bound with bindDouble at full precision, unlike x and y which are
        // read back as floats.
        if (entity.getRMileage() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindDouble(35, entity.getRMileage());
        }
        if (entity.getRTime() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindLong(36, entity.getRTime());
        }
        if (entity.getRVisitTime() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindLong(37, entity.getRVisitTime());
        }
        if (entity.getRName() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, entity.getRName());
        }
        if (entity.getRTimeToNotify() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindLong(39, entity.getRTimeToNotify());
        }
        if (entity.getRR() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, entity.getRR());
        }
        // The map is turned into JSON text before binding; if toJson yields null the column gets
        // NULL, otherwise the JSON string is stored as is.
        final String _tmp = __jsonMapConverter.toJson(entity.getCustomFields());
        if (_tmp == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, _tmp);
        }
      }
    };
    // Used only by update; handle binds one entity and runs the statement, returning how many rows
    // it changed.
    this.__updateAdapterOfOrderEntity = new EntityDeletionOrUpdateAdapter<OrderEntity>(__db) {
      @Override
      public String createQuery() {
        // The statement has 42 placeholders: 41 for the SET list in the same order as the INSERT
        // columns, plus one more for the WHERE key. Under OR REPLACE, if the new values clash with
        // another row on a unique constraint, SQLite deletes that row instead of failing.
        return "UPDATE OR REPLACE `orders` SET `_id` = ?,`name` = ?,`encoded_path` = ?,`flag` = ?,`x` = ?,`y` = ?,`status` = ?,`status_flag` = ?,`status_time` = ?,`files_count` = ?,`tf` = ?,`tt` = ?,`trt` = ?,`r` = ?,`u` = ?,`pw` = ?,`pz` = ?,`paff` = ?,`pcid` = ?,`puic` = ?,`pntf` = ?,`ptags` = ?,`pname` = ?,`pphone` = ?,`pphone2` = ?,`paddress` = ?,`pvolume` = ?,`pcost` = ?,`p_unloading_time` = ?,`p_description` = ?,`p_e` = ?,`p_t` = ?,`r_id` = ?,`r_index` = ?,`r_mileage` = ?,`r_time` = ?,`r_visit_time` = ?,`r_name` = ?,`r_time_to_notify` = ?,`r_r` = ?,`customFields` = ? WHERE `_id` = ?";
      }

      // Positions 1 to 41 repeat the insertion bind exactly, so a column added to or removed from
      // one bind must be mirrored in the other and in both SQL strings.
      @Override
      public void bind(final SupportSQLiteStatement stmt, final OrderEntity entity) {
        // Position 1 sets _id to the entity's own id, and position 42 matches on that same id, so
        // the key never changes through this statement.
        stmt.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getName());
        }
        if (entity.getEncodedPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getEncodedPath());
        }
        stmt.bindLong(4, entity.getFlag());
        stmt.bindDouble(5, entity.getX());
        stmt.bindDouble(6, entity.getY());
        stmt.bindLong(7, entity.getStatus());
        stmt.bindLong(8, entity.getStatusFlag());
        stmt.bindLong(9, entity.getStatusTime());
        stmt.bindLong(10, entity.getFilesCount());
        if (entity.getTf() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, entity.getTf());
        }
        if (entity.getTt() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.getTt());
        }
        if (entity.getTrt() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, entity.getTrt());
        }
        if (entity.getR() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, entity.getR());
        }
        if (entity.getU() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, entity.getU());
        }
        if (entity.getPw() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, entity.getPw());
        }
        if (entity.getPz() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, entity.getPz());
        }
        if (entity.getPaff() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, entity.getPaff());
        }
        if (entity.getPcid() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, entity.getPcid());
        }
        if (entity.getPuic() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, entity.getPuic());
        }
        if (entity.getPntf() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, entity.getPntf());
        }
        if (entity.getPtags() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, entity.getPtags());
        }
        if (entity.getPname() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, entity.getPname());
        }
        if (entity.getPphone() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, entity.getPphone());
        }
        if (entity.getPphone2() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, entity.getPphone2());
        }
        if (entity.getPaddress() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, entity.getPaddress());
        }
        if (entity.getPvolume() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, entity.getPvolume());
        }
        if (entity.getPcost() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, entity.getPcost());
        }
        stmt.bindLong(29, entity.getPUnloadingTime());
        if (entity.getPDescription() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, entity.getPDescription());
        }
        if (entity.getPExtraOne() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, entity.getPExtraOne());
        }
        if (entity.getPExtraTwo() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, entity.getPExtraTwo());
        }
        if (entity.getRId() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindLong(33, entity.getRId());
        }
        if (entity.getRIndex() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindLong(34, entity.getRIndex());
        }
        if (entity.getRMileage() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindDouble(35, entity.getRMileage());
        }
        if (entity.getRTime() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindLong(36, entity.getRTime());
        }
        if (entity.getRVisitTime() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindLong(37, entity.getRVisitTime());
        }
        if (entity.getRName() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, entity.getRName());
        }
        if (entity.getRTimeToNotify() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindLong(39, entity.getRTimeToNotify());
        }
        if (entity.getRR() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, entity.getRR());
        }
        final String _tmp = __jsonMapConverter.toJson(entity.getCustomFields());
        if (_tmp == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, _tmp);
        }
        // Position 42 fills the WHERE clause. Example: an entity with id 7 becomes SET _id = 7,
        // ... WHERE _id = 7; if no row has _id 7, nothing is inserted and handle reports 0.
        stmt.bindLong(42, entity.getId());
      }
    };
    // Holds the statement used by clear; its SQL takes no arguments, so nothing is bound before it
    // runs.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, this removes every row of orders, but it leaves the table in
        // place.
        final String _query = "DELETE FROM orders";
        return _query;
      }
    };
    // Its placeholders run in this order: status_flag at 1, status at 2, and _id at 3.
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE orders SET status_flag = ?, status = ? WHERE _id = ? ";
        return _query;
      }
    };
  }

  // Reports no converter classes for the database to supply; the JSON converter this DAO needs is
  // created by its own field initializer.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Empties the table in one transaction, reusing the shared compiled DELETE rather than building
  // a new statement per call.
  @Override
  public void clear() {
    // Room's guard that throws when the call is made inside a suspending transaction, where this
    // blocking call is not allowed.
    __db.assertNotSuspendingTransaction();
    // Acquire must be paired with release; the finally block below does this even if the delete
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    // endTransaction commits only if setTransactionSuccessful ran first, so an exception from the
    // delete rolls the table back to its prior rows.
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, but clear discards it and returns
      // void.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // The transaction is ended before the statement goes back to the holder, so the statement is
      // not released while its work is still open.
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  // Despite the method name, the parameter filters on the status column; the method returns one
  // row with that status, or null when none match.
  @Override
  public OrderEntity getByIndex(final int status) {
    // SQLite sorts NULL before any value in ascending order. Example: three rows with status 2 and
    // r_visit_time 500, 200 and NULL; getByIndex(2) returns the NULL one. Rows that tie on
    // r_visit_time come back in an order SQL does not fix.
    final String _sql = "SELECT * FROM orders WHERE status = ?  ORDER BY r_visit_time LIMIT 1";
    // Takes a pooled query object with room for one argument; it must be released once the cursor
    // is done, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Placeholders count from 1; the int status is widened to a long for binding.
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    // The false turns off Room's option to copy the cursor, and the null means no cancellation
    // signal is passed, so the query cannot be cancelled from outside.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by column name because the SQL uses SELECT *; getColumnIndexOrThrow
      // throws if a column is absent, so a schema missing any of these 41 names fails here rather
      // than reading a wrong column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEncodedPath = CursorUtil.getColumnIndexOrThrow(_cursor, "encoded_path");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
      final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
      final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfStatusFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "status_flag");
      final int _cursorIndexOfStatusTime = CursorUtil.getColumnIndexOrThrow(_cursor, "status_time");
      final int _cursorIndexOfFilesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "files_count");
      final int _cursorIndexOfTf = CursorUtil.getColumnIndexOrThrow(_cursor, "tf");
      final int _cursorIndexOfTt = CursorUtil.getColumnIndexOrThrow(_cursor, "tt");
      final int _cursorIndexOfTrt = CursorUtil.getColumnIndexOrThrow(_cursor, "trt");
      final int _cursorIndexOfR = CursorUtil.getColumnIndexOrThrow(_cursor, "r");
      final int _cursorIndexOfU = CursorUtil.getColumnIndexOrThrow(_cursor, "u");
      final int _cursorIndexOfPw = CursorUtil.getColumnIndexOrThrow(_cursor, "pw");
      final int _cursorIndexOfPz = CursorUtil.getColumnIndexOrThrow(_cursor, "pz");
      final int _cursorIndexOfPaff = CursorUtil.getColumnIndexOrThrow(_cursor, "paff");
      final int _cursorIndexOfPcid = CursorUtil.getColumnIndexOrThrow(_cursor, "pcid");
      final int _cursorIndexOfPuic = CursorUtil.getColumnIndexOrThrow(_cursor, "puic");
      final int _cursorIndexOfPntf = CursorUtil.getColumnIndexOrThrow(_cursor, "pntf");
      final int _cursorIndexOfPtags = CursorUtil.getColumnIndexOrThrow(_cursor, "ptags");
      final int _cursorIndexOfPname = CursorUtil.getColumnIndexOrThrow(_cursor, "pname");
      final int _cursorIndexOfPphone = CursorUtil.getColumnIndexOrThrow(_cursor, "pphone");
      final int _cursorIndexOfPphone2 = CursorUtil.getColumnIndexOrThrow(_cursor, "pphone2");
      final int _cursorIndexOfPaddress = CursorUtil.getColumnIndexOrThrow(_cursor, "paddress");
      final int _cursorIndexOfPvolume = CursorUtil.getColumnIndexOrThrow(_cursor, "pvolume");
      final int _cursorIndexOfPcost = CursorUtil.getColumnIndexOrThrow(_cursor, "pcost");
      final int _cursorIndexOfPunloadingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "p_unloading_time");
      final int _cursorIndexOfPdescription = CursorUtil.getColumnIndexOrThrow(_cursor, "p_description");
      final int _cursorIndexOfPe = CursorUtil.getColumnIndexOrThrow(_cursor, "p_e");
      final int _cursorIndexOfPt = CursorUtil.getColumnIndexOrThrow(_cursor, "p_t");
      final int _cursorIndexOfRid = CursorUtil.getColumnIndexOrThrow(_cursor, "r_id");
      final int _cursorIndexOfRindex = CursorUtil.getColumnIndexOrThrow(_cursor, "r_index");
      final int _cursorIndexOfRmileage = CursorUtil.getColumnIndexOrThrow(_cursor, "r_mileage");
      final int _cursorIndexOfRtime = CursorUtil.getColumnIndexOrThrow(_cursor, "r_time");
      final int _cursorIndexOfRvisitTime = CursorUtil.getColumnIndexOrThrow(_cursor, "r_visit_time");
      final int _cursorIndexOfRname = CursorUtil.getColumnIndexOrThrow(_cursor, "r_name");
      final int _cursorIndexOfRtimeToNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "r_time_to_notify");
      final int _cursorIndexOfRr = CursorUtil.getColumnIndexOrThrow(_cursor, "r_r");
      final int _cursorIndexOfCustomFields = CursorUtil.getColumnIndexOrThrow(_cursor, "customFields");
      final OrderEntity _result;
      // moveToFirst returns false on an empty result, which sends control to the null branch;
      // LIMIT 1 means at most one row is ever seen.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        // _id is read without an isNull check because the entity takes a primitive long; a NULL
        // would reach the entity as 0.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpEncodedPath;
        if (_cursor.isNull(_cursorIndexOfEncodedPath)) {
          _tmpEncodedPath = null;
        } else {
          _tmpEncodedPath = _cursor.getString(_cursorIndexOfEncodedPath);
        }
        final long _tmpFlag;
        // Primitive columns skip isNull; on an Android cursor, getLong and getInt return 0 for a
        // SQL NULL, so a NULL flag, status_flag or status_time arrives as 0.
        _tmpFlag = _cursor.getLong(_cursorIndexOfFlag);
        final float _tmpX;
        // getFloat narrows the stored double. For example, a stored 55.123456789 comes back with
        // only about seven significant digits.
        _tmpX = _cursor.getFloat(_cursorIndexOfX);
        final float _tmpY;
        _tmpY = _cursor.getFloat(_cursorIndexOfY);
        final int _tmpStatus;
        // status is read as an int, so it must fit in 32 bits to round-trip exactly.
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final long _tmpStatusFlag;
        _tmpStatusFlag = _cursor.getLong(_cursorIndexOfStatusFlag);
        final long _tmpStatusTime;
        _tmpStatusTime = _cursor.getLong(_cursorIndexOfStatusTime);
        final int _tmpFilesCount;
        _tmpFilesCount = _cursor.getInt(_cursorIndexOfFilesCount);
        final String _tmpTf;
        if (_cursor.isNull(_cursorIndexOfTf)) {
          _tmpTf = null;
        } else {
          _tmpTf = _cursor.getString(_cursorIndexOfTf);
        }
        final String _tmpTt;
        if (_cursor.isNull(_cursorIndexOfTt)) {
          _tmpTt = null;
        } else {
          _tmpTt = _cursor.getString(_cursorIndexOfTt);
        }
        final String _tmpTrt;
        if (_cursor.isNull(_cursorIndexOfTrt)) {
          _tmpTrt = null;
        } else {
          _tmpTrt = _cursor.getString(_cursorIndexOfTrt);
        }
        final String _tmpR;
        if (_cursor.isNull(_cursorIndexOfR)) {
          _tmpR = null;
        } else {
          _tmpR = _cursor.getString(_cursorIndexOfR);
        }
        final String _tmpU;
        if (_cursor.isNull(_cursorIndexOfU)) {
          _tmpU = null;
        } else {
          _tmpU = _cursor.getString(_cursorIndexOfU);
        }
        final String _tmpPw;
        if (_cursor.isNull(_cursorIndexOfPw)) {
          _tmpPw = null;
        } else {
          _tmpPw = _cursor.getString(_cursorIndexOfPw);
        }
        final String _tmpPz;
        if (_cursor.isNull(_cursorIndexOfPz)) {
          _tmpPz = null;
        } else {
          _tmpPz = _cursor.getString(_cursorIndexOfPz);
        }
        final String _tmpPaff;
        if (_cursor.isNull(_cursorIndexOfPaff)) {
          _tmpPaff = null;
        } else {
          _tmpPaff = _cursor.getString(_cursorIndexOfPaff);
        }
        final String _tmpPcid;
        if (_cursor.isNull(_cursorIndexOfPcid)) {
          _tmpPcid = null;
        } else {
          _tmpPcid = _cursor.getString(_cursorIndexOfPcid);
        }
        final String _tmpPuic;
        if (_cursor.isNull(_cursorIndexOfPuic)) {
          _tmpPuic = null;
        } else {
          _tmpPuic = _cursor.getString(_cursorIndexOfPuic);
        }
        final Long _tmpPntf;
        // Boxed fields check isNull first so a NULL stays null in the entity instead of turning
        // into 0.
        if (_cursor.isNull(_cursorIndexOfPntf)) {
          _tmpPntf = null;
        } else {
          _tmpPntf = _cursor.getLong(_cursorIndexOfPntf);
        }
        final String _tmpPtags;
        if (_cursor.isNull(_cursorIndexOfPtags)) {
          _tmpPtags = null;
        } else {
          _tmpPtags = _cursor.getString(_cursorIndexOfPtags);
        }
        final String _tmpPname;
        if (_cursor.isNull(_cursorIndexOfPname)) {
          _tmpPname = null;
        } else {
          _tmpPname = _cursor.getString(_cursorIndexOfPname);
        }
        final String _tmpPphone;
        if (_cursor.isNull(_cursorIndexOfPphone)) {
          _tmpPphone = null;
        } else {
          _tmpPphone = _cursor.getString(_cursorIndexOfPphone);
        }
        final String _tmpPphone2;
        if (_cursor.isNull(_cursorIndexOfPphone2)) {
          _tmpPphone2 = null;
        } else {
          _tmpPphone2 = _cursor.getString(_cursorIndexOfPphone2);
        }
        final String _tmpPaddress;
        if (_cursor.isNull(_cursorIndexOfPaddress)) {
          _tmpPaddress = null;
        } else {
          _tmpPaddress = _cursor.getString(_cursorIndexOfPaddress);
        }
        final String _tmpPvolume;
        if (_cursor.isNull(_cursorIndexOfPvolume)) {
          _tmpPvolume = null;
        } else {
          _tmpPvolume = _cursor.getString(_cursorIndexOfPvolume);
        }
        final String _tmpPcost;
        if (_cursor.isNull(_cursorIndexOfPcost)) {
          _tmpPcost = null;
        } else {
          _tmpPcost = _cursor.getString(_cursorIndexOfPcost);
        }
        final long _tmpPUnloadingTime;
        _tmpPUnloadingTime = _cursor.getLong(_cursorIndexOfPunloadingTime);
        final String _tmpPDescription;
        if (_cursor.isNull(_cursorIndexOfPdescription)) {
          _tmpPDescription = null;
        } else {
          _tmpPDescription = _cursor.getString(_cursorIndexOfPdescription);
        }
        final String _tmpPExtraOne;
        // Column p_e feeds the argument named PExtraOne, and p_t feeds PExtraTwo, matching bind
        // positions 31 and 32.
        if (_cursor.isNull(_cursorIndexOfPe)) {
          _tmpPExtraOne = null;
        } else {
          _tmpPExtraOne = _cursor.getString(_cursorIndexOfPe);
        }
        final String _tmpPExtraTwo;
        if (_cursor.isNull(_cursorIndexOfPt)) {
          _tmpPExtraTwo = null;
        } else {
          _tmpPExtraTwo = _cursor.getString(_cursorIndexOfPt);
        }
        final Long _tmpRId;
        if (_cursor.isNull(_cursorIndexOfRid)) {
          _tmpRId = null;
        } else {
          _tmpRId = _cursor.getLong(_cursorIndexOfRid);
        }
        final Long _tmpRIndex;
        if (_cursor.isNull(_cursorIndexOfRindex)) {
          _tmpRIndex = null;
        } else {
          _tmpRIndex = _cursor.getLong(_cursorIndexOfRindex);
        }
        // r_mileage keeps its NULL as a null Double; when a value is present, it is read at full
        // double precision.
        final Double _tmpRMileage;
        if (_cursor.isNull(_cursorIndexOfRmileage)) {
          _tmpRMileage = null;
        } else {
          _tmpRMileage = _cursor.getDouble(_cursorIndexOfRmileage);
        }
        final Long _tmpRTime;
        if (_cursor.isNull(_cursorIndexOfRtime)) {
          _tmpRTime = null;
        } else {
          _tmpRTime = _cursor.getLong(_cursorIndexOfRtime);
        }
        final Long _tmpRVisitTime;
        if (_cursor.isNull(_cursorIndexOfRvisitTime)) {
          _tmpRVisitTime = null;
        } else {
          _tmpRVisitTime = _cursor.getLong(_cursorIndexOfRvisitTime);
        }
        final String _tmpRName;
        if (_cursor.isNull(_cursorIndexOfRname)) {
          _tmpRName = null;
        } else {
          _tmpRName = _cursor.getString(_cursorIndexOfRname);
        }
        final Long _tmpRTimeToNotify;
        if (_cursor.isNull(_cursorIndexOfRtimeToNotify)) {
          _tmpRTimeToNotify = null;
        } else {
          _tmpRTimeToNotify = _cursor.getLong(_cursorIndexOfRtimeToNotify);
        }
        final String _tmpRR;
        if (_cursor.isNull(_cursorIndexOfRr)) {
          _tmpRR = null;
        } else {
          _tmpRR = _cursor.getString(_cursorIndexOfRr);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCustomFields)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCustomFields);
        }
        final LinkedHashMap<String, String> _tmpCustomFields;
        // The JSON text, which may be null when the column is NULL, is handed to the converter
        // unchanged, and whatever the converter returns goes straight into the entity.
        _tmpCustomFields = __jsonMapConverter.fromJson(_tmp);
        // The arguments are positional, so their order must match OrderEntity's constructor
        // exactly; a swap between two fields of the same type would compile and silently misplace
        // data.
        _result = new OrderEntity(_tmpId,_tmpName,_tmpEncodedPath,_tmpFlag,_tmpX,_tmpY,_tmpStatus,_tmpStatusFlag,_tmpStatusTime,_tmpFilesCount,_tmpTf,_tmpTt,_tmpTrt,_tmpR,_tmpU,_tmpPw,_tmpPz,_tmpPaff,_tmpPcid,_tmpPuic,_tmpPntf,_tmpPtags,_tmpPname,_tmpPphone,_tmpPphone2,_tmpPaddress,_tmpPvolume,_tmpPcost,_tmpPUnloadingTime,_tmpPDescription,_tmpPExtraOne,_tmpPExtraTwo,_tmpRId,_tmpRIndex,_tmpRMileage,_tmpRTime,_tmpRVisitTime,_tmpRName,_tmpRTimeToNotify,_tmpRR,_tmpCustomFields);
      } else {
        // Reached when no row has the requested status; callers must handle a null result.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, and both run on every exit path,
      // including one where getColumnIndexOrThrow throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one row by its _id and returns null if none exists. If several rows shared an _id,
  // only the first one the cursor yields would be returned.
  @Override
  public OrderEntity getById(final long id) {
    // No ORDER BY is used, since the match is on the key alone.
    final String _sql = "SELECT * FROM orders WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The long id is bound at position 1, the only placeholder in this query.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEncodedPath = CursorUtil.getColumnIndexOrThrow(_cursor, "encoded_path");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
      final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
      final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfStatusFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "status_flag");
      final int _cursorIndexOfStatusTime = CursorUtil.getColumnIndexOrThrow(_cursor, "status_time");
      final int _cursorIndexOfFilesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "files_count");
      final int _cursorIndexOfTf = CursorUtil.getColumnIndexOrThrow(_cursor, "tf");
      final int _cursorIndexOfTt = CursorUtil.getColumnIndexOrThrow(_cursor, "tt");
      final int _cursorIndexOfTrt = CursorUtil.getColumnIndexOrThrow(_cursor, "trt");
      final int _cursorIndexOfR = CursorUtil.getColumnIndexOrThrow(_cursor, "r");
      final int _cursorIndexOfU = CursorUtil.getColumnIndexOrThrow(_cursor, "u");
      final int _cursorIndexOfPw = CursorUtil.getColumnIndexOrThrow(_cursor, "pw");
      final int _cursorIndexOfPz = CursorUtil.getColumnIndexOrThrow(_cursor, "pz");
      final int _cursorIndexOfPaff = CursorUtil.getColumnIndexOrThrow(_cursor, "paff");
      final int _cursorIndexOfPcid = CursorUtil.getColumnIndexOrThrow(_cursor, "pcid");
      final int _cursorIndexOfPuic = CursorUtil.getColumnIndexOrThrow(_cursor, "puic");
      final int _cursorIndexOfPntf = CursorUtil.getColumnIndexOrThrow(_cursor, "pntf");
      final int _cursorIndexOfPtags = CursorUtil.getColumnIndexOrThrow(_cursor, "ptags");
      final int _cursorIndexOfPname = CursorUtil.getColumnIndexOrThrow(_cursor, "pname");
      final int _cursorIndexOfPphone = CursorUtil.getColumnIndexOrThrow(_cursor, "pphone");
      final int _cursorIndexOfPphone2 = CursorUtil.getColumnIndexOrThrow(_cursor, "pphone2");
      final int _cursorIndexOfPaddress = CursorUtil.getColumnIndexOrThrow(_cursor, "paddress");
      final int _cursorIndexOfPvolume = CursorUtil.getColumnIndexOrThrow(_cursor, "pvolume");
      final int _cursorIndexOfPcost = CursorUtil.getColumnIndexOrThrow(_cursor, "pcost");
      final int _cursorIndexOfPunloadingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "p_unloading_time");
      final int _cursorIndexOfPdescription = CursorUtil.getColumnIndexOrThrow(_cursor, "p_description");
      final int _cursorIndexOfPe = CursorUtil.getColumnIndexOrThrow(_cursor, "p_e");
      final int _cursorIndexOfPt = CursorUtil.getColumnIndexOrThrow(_cursor, "p_t");
      final int _cursorIndexOfRid = CursorUtil.getColumnIndexOrThrow(_cursor, "r_id");
      final int _cursorIndexOfRindex = CursorUtil.getColumnIndexOrThrow(_cursor, "r_index");
      final int _cursorIndexOfRmileage = CursorUtil.getColumnIndexOrThrow(_cursor, "r_mileage");
      final int _cursorIndexOfRtime = CursorUtil.getColumnIndexOrThrow(_cursor, "r_time");
      final int _cursorIndexOfRvisitTime = CursorUtil.getColumnIndexOrThrow(_cursor, "r_visit_time");
      final int _cursorIndexOfRname = CursorUtil.getColumnIndexOrThrow(_cursor, "r_name");
      final int _cursorIndexOfRtimeToNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "r_time_to_notify");
      final int _cursorIndexOfRr = CursorUtil.getColumnIndexOrThrow(_cursor, "r_r");
      final int _cursorIndexOfCustomFields = CursorUtil.getColumnIndexOrThrow(_cursor, "customFields");
      final OrderEntity _result;
      // Only the first row is converted; any further rows in the cursor are ignored.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        // The id read back here is the one stored, which for a match equals the argument passed
        // in.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpEncodedPath;
        if (_cursor.isNull(_cursorIndexOfEncodedPath)) {
          _tmpEncodedPath = null;
        } else {
          _tmpEncodedPath = _cursor.getString(_cursorIndexOfEncodedPath);
        }
        final long _tmpFlag;
        _tmpFlag = _cursor.getLong(_cursorIndexOfFlag);
        final float _tmpX;
        _tmpX = _cursor.getFloat(_cursorIndexOfX);
        final float _tmpY;
        _tmpY = _cursor.getFloat(_cursorIndexOfY);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final long _tmpStatusFlag;
        _tmpStatusFlag = _cursor.getLong(_cursorIndexOfStatusFlag);
        final long _tmpStatusTime;
        _tmpStatusTime = _cursor.getLong(_cursorIndexOfStatusTime);
        final int _tmpFilesCount;
        _tmpFilesCount = _cursor.getInt(_cursorIndexOfFilesCount);
        final String _tmpTf;
        if (_cursor.isNull(_cursorIndexOfTf)) {
          _tmpTf = null;
        } else {
          _tmpTf = _cursor.getString(_cursorIndexOfTf);
        }
        final String _tmpTt;
        if (_cursor.isNull(_cursorIndexOfTt)) {
          _tmpTt = null;
        } else {
          _tmpTt = _cursor.getString(_cursorIndexOfTt);
        }
        final String _tmpTrt;
        if (_cursor.isNull(_cursorIndexOfTrt)) {
          _tmpTrt = null;
        } else {
          _tmpTrt = _cursor.getString(_cursorIndexOfTrt);
        }
        final String _tmpR;
        if (_cursor.isNull(_cursorIndexOfR)) {
          _tmpR = null;
        } else {
          _tmpR = _cursor.getString(_cursorIndexOfR);
        }
        final String _tmpU;
        if (_cursor.isNull(_cursorIndexOfU)) {
          _tmpU = null;
        } else {
          _tmpU = _cursor.getString(_cursorIndexOfU);
        }
        final String _tmpPw;
        if (_cursor.isNull(_cursorIndexOfPw)) {
          _tmpPw = null;
        } else {
          _tmpPw = _cursor.getString(_cursorIndexOfPw);
        }
        final String _tmpPz;
        if (_cursor.isNull(_cursorIndexOfPz)) {
          _tmpPz = null;
        } else {
          _tmpPz = _cursor.getString(_cursorIndexOfPz);
        }
        final String _tmpPaff;
        if (_cursor.isNull(_cursorIndexOfPaff)) {
          _tmpPaff = null;
        } else {
          _tmpPaff = _cursor.getString(_cursorIndexOfPaff);
        }
        final String _tmpPcid;
        if (_cursor.isNull(_cursorIndexOfPcid)) {
          _tmpPcid = null;
        } else {
          _tmpPcid = _cursor.getString(_cursorIndexOfPcid);
        }
        final String _tmpPuic;
        if (_cursor.isNull(_cursorIndexOfPuic)) {
          _tmpPuic = null;
        } else {
          _tmpPuic = _cursor.getString(_cursorIndexOfPuic);
        }
        final Long _tmpPntf;
        if (_cursor.isNull(_cursorIndexOfPntf)) {
          _tmpPntf = null;
        } else {
          _tmpPntf = _cursor.getLong(_cursorIndexOfPntf);
        }
        final String _tmpPtags;
        if (_cursor.isNull(_cursorIndexOfPtags)) {
          _tmpPtags = null;
        } else {
          _tmpPtags = _cursor.getString(_cursorIndexOfPtags);
        }
        final String _tmpPname;
        if (_cursor.isNull(_cursorIndexOfPname)) {
          _tmpPname = null;
        } else {
          _tmpPname = _cursor.getString(_cursorIndexOfPname);
        }
        final String _tmpPphone;
        if (_cursor.isNull(_cursorIndexOfPphone)) {
          _tmpPphone = null;
        } else {
          _tmpPphone = _cursor.getString(_cursorIndexOfPphone);
        }
        final String _tmpPphone2;
        if (_cursor.isNull(_cursorIndexOfPphone2)) {
          _tmpPphone2 = null;
        } else {
          _tmpPphone2 = _cursor.getString(_cursorIndexOfPphone2);
        }
        final String _tmpPaddress;
        if (_cursor.isNull(_cursorIndexOfPaddress)) {
          _tmpPaddress = null;
        } else {
          _tmpPaddress = _cursor.getString(_cursorIndexOfPaddress);
        }
        final String _tmpPvolume;
        if (_cursor.isNull(_cursorIndexOfPvolume)) {
          _tmpPvolume = null;
        } else {
          _tmpPvolume = _cursor.getString(_cursorIndexOfPvolume);
        }
        final String _tmpPcost;
        if (_cursor.isNull(_cursorIndexOfPcost)) {
          _tmpPcost = null;
        } else {
          _tmpPcost = _cursor.getString(_cursorIndexOfPcost);
        }
        final long _tmpPUnloadingTime;
        _tmpPUnloadingTime = _cursor.getLong(_cursorIndexOfPunloadingTime);
        final String _tmpPDescription;
        if (_cursor.isNull(_cursorIndexOfPdescription)) {
          _tmpPDescription = null;
        } else {
          _tmpPDescription = _cursor.getString(_cursorIndexOfPdescription);
        }
        final String _tmpPExtraOne;
        if (_cursor.isNull(_cursorIndexOfPe)) {
          _tmpPExtraOne = null;
        } else {
          _tmpPExtraOne = _cursor.getString(_cursorIndexOfPe);
        }
        final String _tmpPExtraTwo;
        if (_cursor.isNull(_cursorIndexOfPt)) {
          _tmpPExtraTwo = null;
        } else {
          _tmpPExtraTwo = _cursor.getString(_cursorIndexOfPt);
        }
        final Long _tmpRId;
        if (_cursor.isNull(_cursorIndexOfRid)) {
          _tmpRId = null;
        } else {
          _tmpRId = _cursor.getLong(_cursorIndexOfRid);
        }
        final Long _tmpRIndex;
        if (_cursor.isNull(_cursorIndexOfRindex)) {
          _tmpRIndex = null;
        } else {
          _tmpRIndex = _cursor.getLong(_cursorIndexOfRindex);
        }
        final Double _tmpRMileage;
        if (_cursor.isNull(_cursorIndexOfRmileage)) {
          _tmpRMileage = null;
        } else {
          _tmpRMileage = _cursor.getDouble(_cursorIndexOfRmileage);
        }
        final Long _tmpRTime;
        if (_cursor.isNull(_cursorIndexOfRtime)) {
          _tmpRTime = null;
        } else {
          _tmpRTime = _cursor.getLong(_cursorIndexOfRtime);
        }
        final Long _tmpRVisitTime;
        if (_cursor.isNull(_cursorIndexOfRvisitTime)) {
          _tmpRVisitTime = null;
        } else {
          _tmpRVisitTime = _cursor.getLong(_cursorIndexOfRvisitTime);
        }
        final String _tmpRName;
        if (_cursor.isNull(_cursorIndexOfRname)) {
          _tmpRName = null;
        } else {
          _tmpRName = _cursor.getString(_cursorIndexOfRname);
        }
        final Long _tmpRTimeToNotify;
        if (_cursor.isNull(_cursorIndexOfRtimeToNotify)) {
          _tmpRTimeToNotify = null;
        } else {
          _tmpRTimeToNotify = _cursor.getLong(_cursorIndexOfRtimeToNotify);
        }
        final String _tmpRR;
        if (_cursor.isNull(_cursorIndexOfRr)) {
          _tmpRR = null;
        } else {
          _tmpRR = _cursor.getString(_cursorIndexOfRr);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCustomFields)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCustomFields);
        }
        final LinkedHashMap<String, String> _tmpCustomFields;
        // Each call parses the JSON again, so the returned map is built fresh from the stored text
        // each time.
        _tmpCustomFields = __jsonMapConverter.fromJson(_tmp);
        _result = new OrderEntity(_tmpId,_tmpName,_tmpEncodedPath,_tmpFlag,_tmpX,_tmpY,_tmpStatus,_tmpStatusFlag,_tmpStatusTime,_tmpFilesCount,_tmpTf,_tmpTt,_tmpTrt,_tmpR,_tmpU,_tmpPw,_tmpPz,_tmpPaff,_tmpPcid,_tmpPuic,_tmpPntf,_tmpPtags,_tmpPname,_tmpPphone,_tmpPphone2,_tmpPaddress,_tmpPvolume,_tmpPcost,_tmpPUnloadingTime,_tmpPDescription,_tmpPExtraOne,_tmpPExtraTwo,_tmpRId,_tmpRIndex,_tmpRMileage,_tmpRTime,_tmpRVisitTime,_tmpRName,_tmpRTimeToNotify,_tmpRR,_tmpCustomFields);
      } else {
        // Returned when no row has the given _id.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every order, one per _id, ordered by r_visit_time; the list is empty, never null, when
  // the table has no rows.
  @Override
  public List<OrderEntity> getAll() {
    // GROUP BY _id folds any rows sharing an _id into one, and MIN(r_visit_time) orders the groups
    // by their smallest visit time. Example: _id 1 with 300, _id 2 with NULL and _id 3 with 100
    // come back as 2, 3, 1, because NULL sorts first.
    final String _sql = "SELECT * FROM orders GROUP BY _id ORDER BY MIN(r_visit_time)";
    // The 0 means the query has no arguments, so nothing is bound before running it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEncodedPath = CursorUtil.getColumnIndexOrThrow(_cursor, "encoded_path");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
      final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
      final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfStatusFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "status_flag");
      final int _cursorIndexOfStatusTime = CursorUtil.getColumnIndexOrThrow(_cursor, "status_time");
      final int _cursorIndexOfFilesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "files_count");
      final int _cursorIndexOfTf = CursorUtil.getColumnIndexOrThrow(_cursor, "tf");
      final int _cursorIndexOfTt = CursorUtil.getColumnIndexOrThrow(_cursor, "tt");
      final int _cursorIndexOfTrt = CursorUtil.getColumnIndexOrThrow(_cursor, "trt");
      final int _cursorIndexOfR = CursorUtil.getColumnIndexOrThrow(_cursor, "r");
      final int _cursorIndexOfU = CursorUtil.getColumnIndexOrThrow(_cursor, "u");
      final int _cursorIndexOfPw = CursorUtil.getColumnIndexOrThrow(_cursor, "pw");
      final int _cursorIndexOfPz = CursorUtil.getColumnIndexOrThrow(_cursor, "pz");
      final int _cursorIndexOfPaff = CursorUtil.getColumnIndexOrThrow(_cursor, "paff");
      final int _cursorIndexOfPcid = CursorUtil.getColumnIndexOrThrow(_cursor, "pcid");
      final int _cursorIndexOfPuic = CursorUtil.getColumnIndexOrThrow(_cursor, "puic");
      final int _cursorIndexOfPntf = CursorUtil.getColumnIndexOrThrow(_cursor, "pntf");
      final int _cursorIndexOfPtags = CursorUtil.getColumnIndexOrThrow(_cursor, "ptags");
      final int _cursorIndexOfPname = CursorUtil.getColumnIndexOrThrow(_cursor, "pname");
      final int _cursorIndexOfPphone = CursorUtil.getColumnIndexOrThrow(_cursor, "pphone");
      final int _cursorIndexOfPphone2 = CursorUtil.getColumnIndexOrThrow(_cursor, "pphone2");
      final int _cursorIndexOfPaddress = CursorUtil.getColumnIndexOrThrow(_cursor, "paddress");
      final int _cursorIndexOfPvolume = CursorUtil.getColumnIndexOrThrow(_cursor, "pvolume");
      final int _cursorIndexOfPcost = CursorUtil.getColumnIndexOrThrow(_cursor, "pcost");
      final int _cursorIndexOfPunloadingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "p_unloading_time");
      final int _cursorIndexOfPdescription = CursorUtil.getColumnIndexOrThrow(_cursor, "p_description");
      final int _cursorIndexOfPe = CursorUtil.getColumnIndexOrThrow(_cursor, "p_e");
      final int _cursorIndexOfPt = CursorUtil.getColumnIndexOrThrow(_cursor, "p_t");
      final int _cursorIndexOfRid = CursorUtil.getColumnIndexOrThrow(_cursor, "r_id");
      final int _cursorIndexOfRindex = CursorUtil.getColumnIndexOrThrow(_cursor, "r_index");
      final int _cursorIndexOfRmileage = CursorUtil.getColumnIndexOrThrow(_cursor, "r_mileage");
      final int _cursorIndexOfRtime = CursorUtil.getColumnIndexOrThrow(_cursor, "r_time");
      final int _cursorIndexOfRvisitTime = CursorUtil.getColumnIndexOrThrow(_cursor, "r_visit_time");
      final int _cursorIndexOfRname = CursorUtil.getColumnIndexOrThrow(_cursor, "r_name");
      final int _cursorIndexOfRtimeToNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "r_time_to_notify");
      final int _cursorIndexOfRr = CursorUtil.getColumnIndexOrThrow(_cursor, "r_r");
      final int _cursorIndexOfCustomFields = CursorUtil.getColumnIndexOrThrow(_cursor, "customFields");
      // getCount sizes the list up front to the number of rows the cursor reports, so adding items
      // never has to grow it.
      final List<OrderEntity> _result = new ArrayList<OrderEntity>(_cursor.getCount());
      // A fresh cursor sits before the first row, so moveToNext both advances and ends the loop
      // once it returns false after the last row.
      while(_cursor.moveToNext()) {
        final OrderEntity _item;
        final long _tmpId;
        // Each pass builds a complete entity from the current row before moving on; nothing is
        // carried between rows.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpEncodedPath;
        if (_cursor.isNull(_cursorIndexOfEncodedPath)) {
          _tmpEncodedPath = null;
        } else {
          _tmpEncodedPath = _cursor.getString(_cursorIndexOfEncodedPath);
        }
        final long _tmpFlag;
        _tmpFlag = _cursor.getLong(_cursorIndexOfFlag);
        final float _tmpX;
        // As in the single-row readers, x and y come back as floats.
        _tmpX = _cursor.getFloat(_cursorIndexOfX);
        final float _tmpY;
        _tmpY = _cursor.getFloat(_cursorIndexOfY);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final long _tmpStatusFlag;
        _tmpStatusFlag = _cursor.getLong(_cursorIndexOfStatusFlag);
        final long _tmpStatusTime;
        _tmpStatusTime = _cursor.getLong(_cursorIndexOfStatusTime);
        final int _tmpFilesCount;
        _tmpFilesCount = _cursor.getInt(_cursorIndexOfFilesCount);
        final String _tmpTf;
        if (_cursor.isNull(_cursorIndexOfTf)) {
          _tmpTf = null;
        } else {
          _tmpTf = _cursor.getString(_cursorIndexOfTf);
        }
        final String _tmpTt;
        if (_cursor.isNull(_cursorIndexOfTt)) {
          _tmpTt = null;
        } else {
          _tmpTt = _cursor.getString(_cursorIndexOfTt);
        }
        final String _tmpTrt;
        if (_cursor.isNull(_cursorIndexOfTrt)) {
          _tmpTrt = null;
        } else {
          _tmpTrt = _cursor.getString(_cursorIndexOfTrt);
        }
        final String _tmpR;
        if (_cursor.isNull(_cursorIndexOfR)) {
          _tmpR = null;
        } else {
          _tmpR = _cursor.getString(_cursorIndexOfR);
        }
        final String _tmpU;
        if (_cursor.isNull(_cursorIndexOfU)) {
          _tmpU = null;
        } else {
          _tmpU = _cursor.getString(_cursorIndexOfU);
        }
        final String _tmpPw;
        if (_cursor.isNull(_cursorIndexOfPw)) {
          _tmpPw = null;
        } else {
          _tmpPw = _cursor.getString(_cursorIndexOfPw);
        }
        final String _tmpPz;
        if (_cursor.isNull(_cursorIndexOfPz)) {
          _tmpPz = null;
        } else {
          _tmpPz = _cursor.getString(_cursorIndexOfPz);
        }
        final String _tmpPaff;
        if (_cursor.isNull(_cursorIndexOfPaff)) {
          _tmpPaff = null;
        } else {
          _tmpPaff = _cursor.getString(_cursorIndexOfPaff);
        }
        final String _tmpPcid;
        if (_cursor.isNull(_cursorIndexOfPcid)) {
          _tmpPcid = null;
        } else {
          _tmpPcid = _cursor.getString(_cursorIndexOfPcid);
        }
        final String _tmpPuic;
        if (_cursor.isNull(_cursorIndexOfPuic)) {
          _tmpPuic = null;
        } else {
          _tmpPuic = _cursor.getString(_cursorIndexOfPuic);
        }
        final Long _tmpPntf;
        if (_cursor.isNull(_cursorIndexOfPntf)) {
          _tmpPntf = null;
        } else {
          _tmpPntf = _cursor.getLong(_cursorIndexOfPntf);
        }
        final String _tmpPtags;
        if (_cursor.isNull(_cursorIndexOfPtags)) {
          _tmpPtags = null;
        } else {
          _tmpPtags = _cursor.getString(_cursorIndexOfPtags);
        }
        final String _tmpPname;
        if (_cursor.isNull(_cursorIndexOfPname)) {
          _tmpPname = null;
        } else {
          _tmpPname = _cursor.getString(_cursorIndexOfPname);
        }
        final String _tmpPphone;
        if (_cursor.isNull(_cursorIndexOfPphone)) {
          _tmpPphone = null;
        } else {
          _tmpPphone = _cursor.getString(_cursorIndexOfPphone);
        }
        final String _tmpPphone2;
        if (_cursor.isNull(_cursorIndexOfPphone2)) {
          _tmpPphone2 = null;
        } else {
          _tmpPphone2 = _cursor.getString(_cursorIndexOfPphone2);
        }
        final String _tmpPaddress;
        if (_cursor.isNull(_cursorIndexOfPaddress)) {
          _tmpPaddress = null;
        } else {
          _tmpPaddress = _cursor.getString(_cursorIndexOfPaddress);
        }
        final String _tmpPvolume;
        if (_cursor.isNull(_cursorIndexOfPvolume)) {
          _tmpPvolume = null;
        } else {
          _tmpPvolume = _cursor.getString(_cursorIndexOfPvolume);
        }
        final String _tmpPcost;
        if (_cursor.isNull(_cursorIndexOfPcost)) {
          _tmpPcost = null;
        } else {
          _tmpPcost = _cursor.getString(_cursorIndexOfPcost);
        }
        final long _tmpPUnloadingTime;
        _tmpPUnloadingTime = _cursor.getLong(_cursorIndexOfPunloadingTime);
        final String _tmpPDescription;
        if (_cursor.isNull(_cursorIndexOfPdescription)) {
          _tmpPDescription = null;
        } else {
          _tmpPDescription = _cursor.getString(_cursorIndexOfPdescription);
        }
        final String _tmpPExtraOne;
        if (_cursor.isNull(_cursorIndexOfPe)) {
          _tmpPExtraOne = null;
        } else {
          _tmpPExtraOne = _cursor.getString(_cursorIndexOfPe);
        }
        final String _tmpPExtraTwo;
        if (_cursor.isNull(_cursorIndexOfPt)) {
          _tmpPExtraTwo = null;
        } else {
          _tmpPExtraTwo = _cursor.getString(_cursorIndexOfPt);
        }
        final Long _tmpRId;
        if (_cursor.isNull(_cursorIndexOfRid)) {
          _tmpRId = null;
        } else {
          _tmpRId = _cursor.getLong(_cursorIndexOfRid);
        }
        final Long _tmpRIndex;
        if (_cursor.isNull(_cursorIndexOfRindex)) {
          _tmpRIndex = null;
        } else {
          _tmpRIndex = _cursor.getLong(_cursorIndexOfRindex);
        }
        final Double _tmpRMileage;
        if (_cursor.isNull(_cursorIndexOfRmileage)) {
          _tmpRMileage = null;
        } else {
          _tmpRMileage = _cursor.getDouble(_cursorIndexOfRmileage);
        }
        final Long _tmpRTime;
        if (_cursor.isNull(_cursorIndexOfRtime)) {
          _tmpRTime = null;
        } else {
          _tmpRTime = _cursor.getLong(_cursorIndexOfRtime);
        }
        final Long _tmpRVisitTime;
        if (_cursor.isNull(_cursorIndexOfRvisitTime)) {
          _tmpRVisitTime = null;
        } else {
          _tmpRVisitTime = _cursor.getLong(_cursorIndexOfRvisitTime);
        }
        final String _tmpRName;
        if (_cursor.isNull(_cursorIndexOfRname)) {
          _tmpRName = null;
        } else {
          _tmpRName = _cursor.getString(_cursorIndexOfRname);
        }
        final Long _tmpRTimeToNotify;
        if (_cursor.isNull(_cursorIndexOfRtimeToNotify)) {
          _tmpRTimeToNotify = null;
        } else {
          _tmpRTimeToNotify = _cursor.getLong(_cursorIndexOfRtimeToNotify);
        }
        final String _tmpRR;
        if (_cursor.isNull(_cursorIndexOfRr)) {
          _tmpRR = null;
        } else {
          _tmpRR = _cursor.getString(_cursorIndexOfRr);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCustomFields)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCustomFields);
        }
        final LinkedHashMap<String, String> _tmpCustomFields;
        // The converter runs once per row, so a table of n orders costs n JSON parses.
        _tmpCustomFields = __jsonMapConverter.fromJson(_tmp);
        _item = new OrderEntity(_tmpId,_tmpName,_tmpEncodedPath,_tmpFlag,_tmpX,_tmpY,_tmpStatus,_tmpStatusFlag,_tmpStatusTime,_tmpFilesCount,_tmpTf,_tmpTt,_tmpTrt,_tmpR,_tmpU,_tmpPw,_tmpPz,_tmpPaff,_tmpPcid,_tmpPuic,_tmpPntf,_tmpPtags,_tmpPname,_tmpPphone,_tmpPphone2,_tmpPaddress,_tmpPvolume,_tmpPcost,_tmpPUnloadingTime,_tmpPDescription,_tmpPExtraOne,_tmpPExtraTwo,_tmpRId,_tmpRIndex,_tmpRMileage,_tmpRTime,_tmpRVisitTime,_tmpRName,_tmpRTimeToNotify,_tmpRR,_tmpCustomFields);
        // Items are appended in cursor order, so the list keeps the ORDER BY of the SQL.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if a row fails to convert partway
      // through the loop.
      _cursor.close();
      _statement.release();
    }
  }

  // Despite the name, no WHERE clause is applied: every row of orders is returned whatever its
  // status, ordered by r_index.
  @Override
  public List<OrderEntity> getPending() {
    // Rows with a NULL r_index sort before all numbered ones. Example: r_index values 3, NULL and
    // 1 come back in the order NULL, 1, 3; equal indexes have no fixed order.
    final String _sql = "SELECT * FROM orders ORDER BY r_index";
    // The query takes no arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up again on this cursor rather than shared with the other readers,
      // because each query has its own cursor.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEncodedPath = CursorUtil.getColumnIndexOrThrow(_cursor, "encoded_path");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
      final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
      final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfStatusFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "status_flag");
      final int _cursorIndexOfStatusTime = CursorUtil.getColumnIndexOrThrow(_cursor, "status_time");
      final int _cursorIndexOfFilesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "files_count");
      final int _cursorIndexOfTf = CursorUtil.getColumnIndexOrThrow(_cursor, "tf");
      final int _cursorIndexOfTt = CursorUtil.getColumnIndexOrThrow(_cursor, "tt");
      final int _cursorIndexOfTrt = CursorUtil.getColumnIndexOrThrow(_cursor, "trt");
      final int _cursorIndexOfR = CursorUtil.getColumnIndexOrThrow(_cursor, "r");
      final int _cursorIndexOfU = CursorUtil.getColumnIndexOrThrow(_cursor, "u");
      final int _cursorIndexOfPw = CursorUtil.getColumnIndexOrThrow(_cursor, "pw");
      final int _cursorIndexOfPz = CursorUtil.getColumnIndexOrThrow(_cursor, "pz");
      final int _cursorIndexOfPaff = CursorUtil.getColumnIndexOrThrow(_cursor, "paff");
      final int _cursorIndexOfPcid = CursorUtil.getColumnIndexOrThrow(_cursor, "pcid");
      final int _cursorIndexOfPuic = CursorUtil.getColumnIndexOrThrow(_cursor, "puic");
      final int _cursorIndexOfPntf = CursorUtil.getColumnIndexOrThrow(_cursor, "pntf");
      final int _cursorIndexOfPtags = CursorUtil.getColumnIndexOrThrow(_cursor, "ptags");
      final int _cursorIndexOfPname = CursorUtil.getColumnIndexOrThrow(_cursor, "pname");
      final int _cursorIndexOfPphone = CursorUtil.getColumnIndexOrThrow(_cursor, "pphone");
      final int _cursorIndexOfPphone2 = CursorUtil.getColumnIndexOrThrow(_cursor, "pphone2");
      final int _cursorIndexOfPaddress = CursorUtil.getColumnIndexOrThrow(_cursor, "paddress");
      final int _cursorIndexOfPvolume = CursorUtil.getColumnIndexOrThrow(_cursor, "pvolume");
      final int _cursorIndexOfPcost = CursorUtil.getColumnIndexOrThrow(_cursor, "pcost");
      final int _cursorIndexOfPunloadingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "p_unloading_time");
      final int _cursorIndexOfPdescription = CursorUtil.getColumnIndexOrThrow(_cursor, "p_description");
      final int _cursorIndexOfPe = CursorUtil.getColumnIndexOrThrow(_cursor, "p_e");
      final int _cursorIndexOfPt = CursorUtil.getColumnIndexOrThrow(_cursor, "p_t");
      final int _cursorIndexOfRid = CursorUtil.getColumnIndexOrThrow(_cursor, "r_id");
      final int _cursorIndexOfRindex = CursorUtil.getColumnIndexOrThrow(_cursor, "r_index");
      final int _cursorIndexOfRmileage = CursorUtil.getColumnIndexOrThrow(_cursor, "r_mileage");
      final int _cursorIndexOfRtime = CursorUtil.getColumnIndexOrThrow(_cursor, "r_time");
      final int _cursorIndexOfRvisitTime = CursorUtil.getColumnIndexOrThrow(_cursor, "r_visit_time");
      final int _cursorIndexOfRname = CursorUtil.getColumnIndexOrThrow(_cursor, "r_name");
      final int _cursorIndexOfRtimeToNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "r_time_to_notify");
      final int _cursorIndexOfRr = CursorUtil.getColumnIndexOrThrow(_cursor, "r_r");
      final int _cursorIndexOfCustomFields = CursorUtil.getColumnIndexOrThrow(_cursor, "customFields");
      // The list is created even when the cursor is empty, so an empty table yields an empty list.
      final List<OrderEntity> _result = new ArrayList<OrderEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OrderEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpEncodedPath;
        if (_cursor.isNull(_cursorIndexOfEncodedPath)) {
          _tmpEncodedPath = null;
        } else {
          _tmpEncodedPath = _cursor.getString(_cursorIndexOfEncodedPath);
        }
        final long _tmpFlag;
        _tmpFlag = _cursor.getLong(_cursorIndexOfFlag);
        final float _tmpX;
        // float narrowing again applies to x and y.
        _tmpX = _cursor.getFloat(_cursorIndexOfX);
        final float _tmpY;
        _tmpY = _cursor.getFloat(_cursorIndexOfY);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final long _tmpStatusFlag;
        _tmpStatusFlag = _cursor.getLong(_cursorIndexOfStatusFlag);
        final long _tmpStatusTime;
        _tmpStatusTime = _cursor.getLong(_cursorIndexOfStatusTime);
        final int _tmpFilesCount;
        _tmpFilesCount = _cursor.getInt(_cursorIndexOfFilesCount);
        final String _tmpTf;
        if (_cursor.isNull(_cursorIndexOfTf)) {
          _tmpTf = null;
        } else {
          _tmpTf = _cursor.getString(_cursorIndexOfTf);
        }
        final String _tmpTt;
        if (_cursor.isNull(_cursorIndexOfTt)) {
          _tmpTt = null;
        } else {
          _tmpTt = _cursor.getString(_cursorIndexOfTt);
        }
        final String _tmpTrt;
        if (_cursor.isNull(_cursorIndexOfTrt)) {
          _tmpTrt = null;
        } else {
          _tmpTrt = _cursor.getString(_cursorIndexOfTrt);
        }
        final String _tmpR;
        if (_cursor.isNull(_cursorIndexOfR)) {
          _tmpR = null;
        } else {
          _tmpR = _cursor.getString(_cursorIndexOfR);
        }
        final String _tmpU;
        if (_cursor.isNull(_cursorIndexOfU)) {
          _tmpU = null;
        } else {
          _tmpU = _cursor.getString(_cursorIndexOfU);
        }
        final String _tmpPw;
        if (_cursor.isNull(_cursorIndexOfPw)) {
          _tmpPw = null;
        } else {
          _tmpPw = _cursor.getString(_cursorIndexOfPw);
        }
        final String _tmpPz;
        if (_cursor.isNull(_cursorIndexOfPz)) {
          _tmpPz = null;
        } else {
          _tmpPz = _cursor.getString(_cursorIndexOfPz);
        }
        final String _tmpPaff;
        if (_cursor.isNull(_cursorIndexOfPaff)) {
          _tmpPaff = null;
        } else {
          _tmpPaff = _cursor.getString(_cursorIndexOfPaff);
        }
        final String _tmpPcid;
        if (_cursor.isNull(_cursorIndexOfPcid)) {
          _tmpPcid = null;
        } else {
          _tmpPcid = _cursor.getString(_cursorIndexOfPcid);
        }
        final String _tmpPuic;
        if (_cursor.isNull(_cursorIndexOfPuic)) {
          _tmpPuic = null;
        } else {
          _tmpPuic = _cursor.getString(_cursorIndexOfPuic);
        }
        final Long _tmpPntf;
        if (_cursor.isNull(_cursorIndexOfPntf)) {
          _tmpPntf = null;
        } else {
          _tmpPntf = _cursor.getLong(_cursorIndexOfPntf);
        }
        final String _tmpPtags;
        if (_cursor.isNull(_cursorIndexOfPtags)) {
          _tmpPtags = null;
        } else {
          _tmpPtags = _cursor.getString(_cursorIndexOfPtags);
        }
        final String _tmpPname;
        if (_cursor.isNull(_cursorIndexOfPname)) {
          _tmpPname = null;
        } else {
          _tmpPname = _cursor.getString(_cursorIndexOfPname);
        }
        final String _tmpPphone;
        if (_cursor.isNull(_cursorIndexOfPphone)) {
          _tmpPphone = null;
        } else {
          _tmpPphone = _cursor.getString(_cursorIndexOfPphone);
        }
        final String _tmpPphone2;
        if (_cursor.isNull(_cursorIndexOfPphone2)) {
          _tmpPphone2 = null;
        } else {
          _tmpPphone2 = _cursor.getString(_cursorIndexOfPphone2);
        }
        final String _tmpPaddress;
        if (_cursor.isNull(_cursorIndexOfPaddress)) {
          _tmpPaddress = null;
        } else {
          _tmpPaddress = _cursor.getString(_cursorIndexOfPaddress);
        }
        final String _tmpPvolume;
        if (_cursor.isNull(_cursorIndexOfPvolume)) {
          _tmpPvolume = null;
        } else {
          _tmpPvolume = _cursor.getString(_cursorIndexOfPvolume);
        }
        final String _tmpPcost;
        if (_cursor.isNull(_cursorIndexOfPcost)) {
          _tmpPcost = null;
        } else {
          _tmpPcost = _cursor.getString(_cursorIndexOfPcost);
        }
        final long _tmpPUnloadingTime;
        _tmpPUnloadingTime = _cursor.getLong(_cursorIndexOfPunloadingTime);
        final String _tmpPDescription;
        if (_cursor.isNull(_cursorIndexOfPdescription)) {
          _tmpPDescription = null;
        } else {
          _tmpPDescription = _cursor.getString(_cursorIndexOfPdescription);
        }
        final String _tmpPExtraOne;
        if (_cursor.isNull(_cursorIndexOfPe)) {
          _tmpPExtraOne = null;
        } else {
          _tmpPExtraOne = _cursor.getString(_cursorIndexOfPe);
        }
        final String _tmpPExtraTwo;
        if (_cursor.isNull(_cursorIndexOfPt)) {
          _tmpPExtraTwo = null;
        } else {
          _tmpPExtraTwo = _cursor.getString(_cursorIndexOfPt);
        }
        final Long _tmpRId;
        if (_cursor.isNull(_cursorIndexOfRid)) {
          _tmpRId = null;
        } else {
          _tmpRId = _cursor.getLong(_cursorIndexOfRid);
        }
        final Long _tmpRIndex;
        // r_index, the sort key of this query, arrives as a nullable Long, so entities at the head
        // of the list may carry a null index.
        if (_cursor.isNull(_cursorIndexOfRindex)) {
          _tmpRIndex = null;
        } else {
          _tmpRIndex = _cursor.getLong(_cursorIndexOfRindex);
        }
        final Double _tmpRMileage;
        if (_cursor.isNull(_cursorIndexOfRmileage)) {
          _tmpRMileage = null;
        } else {
          _tmpRMileage = _cursor.getDouble(_cursorIndexOfRmileage);
        }
        final Long _tmpRTime;
        if (_cursor.isNull(_cursorIndexOfRtime)) {
          _tmpRTime = null;
        } else {
          _tmpRTime = _cursor.getLong(_cursorIndexOfRtime);
        }
        final Long _tmpRVisitTime;
        if (_cursor.isNull(_cursorIndexOfRvisitTime)) {
          _tmpRVisitTime = null;
        } else {
          _tmpRVisitTime = _cursor.getLong(_cursorIndexOfRvisitTime);
        }
        final String _tmpRName;
        if (_cursor.isNull(_cursorIndexOfRname)) {
          _tmpRName = null;
        } else {
          _tmpRName = _cursor.getString(_cursorIndexOfRname);
        }
        final Long _tmpRTimeToNotify;
        if (_cursor.isNull(_cursorIndexOfRtimeToNotify)) {
          _tmpRTimeToNotify = null;
        } else {
          _tmpRTimeToNotify = _cursor.getLong(_cursorIndexOfRtimeToNotify);
        }
        final String _tmpRR;
        if (_cursor.isNull(_cursorIndexOfRr)) {
          _tmpRR = null;
        } else {
          _tmpRR = _cursor.getString(_cursorIndexOfRr);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCustomFields)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCustomFields);
        }
        final LinkedHashMap<String, String> _tmpCustomFields;
        // customFields is rebuilt from JSON for each pending order.
        _tmpCustomFields = __jsonMapConverter.fromJson(_tmp);
        _item = new OrderEntity(_tmpId,_tmpName,_tmpEncodedPath,_tmpFlag,_tmpX,_tmpY,_tmpStatus,_tmpStatusFlag,_tmpStatusTime,_tmpFilesCount,_tmpTf,_tmpTt,_tmpTrt,_tmpR,_tmpU,_tmpPw,_tmpPz,_tmpPaff,_tmpPcid,_tmpPuic,_tmpPntf,_tmpPtags,_tmpPname,_tmpPphone,_tmpPphone2,_tmpPaddress,_tmpPvolume,_tmpPcost,_tmpPUnloadingTime,_tmpPDescription,_tmpPExtraOne,_tmpPExtraTwo,_tmpRId,_tmpRIndex,_tmpRMileage,_tmpRTime,_tmpRVisitTime,_tmpRName,_tmpRTimeToNotify,_tmpRR,_tmpCustomFields);
        _result.add(_item);
      }
      // The list order follows the SQL ORDER BY on r_index.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Writes a batch of orders with INSERT OR REPLACE; an order whose values clash with an existing
  // row on a unique constraint replaces that row instead of failing.
  @Override
  public void insertAll(final List<OrderEntity> orders) {
    // Blocking call guard, as in clear.
    __db.assertNotSuspendingTransaction();
    // One transaction wraps the whole batch, so either every entity is written or, if one bind or
    // insert throws, none are.
    __db.beginTransaction();
    try {
      // The adapter acquires its compiled INSERT, binds and executes it once per entity in list
      // order, then releases it. An empty list writes nothing and the transaction commits with no
      // change.
      __insertionAdapterOfOrderEntity.insert(orders);
      // Marks the batch for commit; it runs only if every insert returned normally.
      __db.setTransactionSuccessful();
    } finally {
      // Commits when marked successful, otherwise rolls back every row written in this call.
      __db.endTransaction();
    }
  }

  // This runs the UPDATE statement. It matches on `_id` and returns the count
  // the update adapter reports, starting from 0.
  @Override
  public int update(final OrderEntity order) {
    // Same guard as the other blocking methods.
    __db.assertNotSuspendingTransaction();
    // Starts the count at 0, the value that is returned when no row matches the id.
    int _total = 0;
    // A single-row update still runs in a transaction, so a failure inside OR REPLACE, which may
    // delete a clashing row before writing, is rolled back as a whole.
    __db.beginTransaction();
    try {
      // handle binds the entity into the 42-position UPDATE and adds the number of rows it
      // changed, 0 or 1 for one entity matched on _id.
      _total +=__updateAdapterOfOrderEntity.handle(order);
      // Marks the update for commit only after handle returned without throwing.
      __db.setTransactionSuccessful();
      // The count is returned from inside the try; the finally block still runs endTransaction
      // before the caller receives it.
      return _total;
    } finally {
      // Commits the update when it was marked successful, or undoes it when handle threw.
      __db.endTransaction();
    }
  }
}
