/*
 * Holds the app's local data in three places: Room's orders.db for orders, SQLite messages.db for
 * messages, attachment paths, queued requests and login states, and the message_store preferences.
 * getInstance builds one instance from the application context, and close drops it again. Sending
 * works in two steps: getPendingUpdates or getPendingMessages hands out items and records their
 * row ids, then commitUpdates deletes those requests or commitMessages clears their offline flag,
 * while rollbackUpdates only forgets the ids.
 */
package app.order.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.room.Room;

import com.jalberix.ordermanagement.db.AppDatabase;
import com.jalberix.ordermanagement.model.Message;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.model.order.OrderKt;
import com.jalberix.ordermanagement.transport.request.SendMessageRequest;
import com.jalberix.ordermanagement.transport.request.UpdateOrderFileRequest;
import com.jalberix.ordermanagement.transport.request.UpdateOrderRequest;
import com.jalberix.ordermanagement.transport.task.TransportTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import json.WrappedRequest;

/**
 * The one owner of local data: orders (Room), chat messages and their cached files, the queue of
 * requests kept to run later, the cached unit reply and the per-unit login state. Public methods
 * lock the instance. Queued requests are stored as Java-serialized bytes; messages kept to send
 * later are the messages saved as offline.
 */
public class MessageStore {
    /**
     * Read and written only under the class lock: getInstance is static synchronized, and close
     * locks MessageStore.class.
     */
    private static MessageStore instance;

    /**
     * allowMainThreadQueries lets these synchronized methods run Room queries on the main thread
     * without Room throwing.
     */
    private final AppDatabase database;
    /**
     * Messages, attachments, requests and login states all go through this handle. Helper.onCreate
     * creates the tables on first open.
     */
    private final SQLiteDatabase db;
    /**
     * Holds orders_timestamp and unit_json. clearAll empties it entirely.
     */
    private final SharedPreferences preferences;

    // Rows handed out by getPendingUpdates and getPendingMessages, settled on commit.
    private final List<Long> takenUpdateIds = new ArrayList<>();
    private final List<Long> takenMessageIds = new ArrayList<>();
    /**
     * True from a getPendingMessages call until releaseSendingLock. commitMessages and reset leave
     * it as it is, so the caller must release it after every take.
     */
    private boolean sendingLocked;

    private MessageStore(Context context) {
        database = Room.databaseBuilder(context, AppDatabase.class, "orders.db")
                .allowMainThreadQueries()
                .build();
        db = new Helper(context).getWritableDatabase();
        preferences = context.getSharedPreferences("message_store", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used, reduced to its application context. Later calls
     * ignore the argument until close clears the instance.
     */
    public static synchronized MessageStore getInstance(Context context) {
        if (instance == null) {
            instance = new MessageStore(context.getApplicationContext());
        }
        return instance;
    }

    // ---------------- Orders ----------------

    /**
     * Replaces the stored orders with the fetched list and records the time.
     */
    public synchronized void saveOrders(List<Order> orders) {
        final OrderDao dao = database.orderDao();
        // Clear and insert run in one Room transaction, so if insertAll throws, the clear is
        // rolled back too and the old orders stay.
        database.runInTransaction(() -> {
            dao.clear();
            dao.insertAll(OrderKt.toEntity(orders));
        });
        // Written only after the transaction returns, so a failed save keeps the old time. apply
        // stores it asynchronously.
        preferences.edit().putLong("orders_timestamp", System.currentTimeMillis()).apply();
    }

    public synchronized long getOrdersTimestamp() {
        // 0 means the orders were never saved, or clearAll removed the key.
        return preferences.getLong("orders_timestamp", 0);
    }

    /**
     * Sets the flag bit (512 confirmed, 256 rejected) in the stored order's status flag.
     */
    public synchronized void updateFlags(long orderId, int flag) {
        OrderDao dao = database.orderDao();
        OrderEntity entity = dao.getById(orderId);
        if (entity != null) {
            // OR keeps earlier bits: a status flag of 512 with flag 256 becomes 768, and setting
            // 512 again leaves 768. An order id that is not stored is ignored.
            entity.setStatusFlag(entity.getStatusFlag() | flag);
            dao.update(entity);
        }
    }

    /**
     * The stored route ids, earliest visit first, each with an empty list; prepareOrders fills
     * the lists.
     */
    public synchronized Map<Long, List<Order>> getOrdersByRoute() {
        Map<Long, List<Order>> ordersByRoute = new LinkedHashMap<>();
        for (OrderEntity entity : database.orderDao().getAll()) {
            // Orders without a route id are grouped under key 0. LinkedHashMap keeps keys in the
            // order first seen, and a repeated id adds no second key.
            Long routeId = entity.getRId() != null ? entity.getRId() : 0L;
            if (!ordersByRoute.containsKey(routeId)) {
                ordersByRoute.put(routeId, new ArrayList<>());
            }
        }
        return ordersByRoute;
    }

    /**
     * Adds the stored orders to their route's list, in route index order.
     */
    public synchronized void prepareOrders(Map<Long, List<Order>> ordersByRoute) {
        for (OrderEntity entity : database.orderDao().getPending()) {
            Order order = OrderKt.toOrder(entity);
            // Only getPending's orders are read. An order whose route id is not a key of the map
            // is skipped, so only the routes the caller passed in get orders.
            List<Order> orders = ordersByRoute.get(order.getP().getR().getId());
            if (orders != null) {
                orders.add(order);
            }
        }
    }

    // ---------------- Messages ----------------

    /**
     * Stores a chat message. offline marks one kept to send later, sentHere one this device sent.
     * A message whose uuid and time are stored already (the identity of Message.equals; messages
     * without a msg_id share the empty uuid) replaces it. Returns the row id.
     */
    public synchronized long saveMessage(Message message, boolean offline, boolean sentHere) {
        ContentValues values = new ContentValues();
        values.put("uuid", message.getUuid());
        values.put("text", message.getParams().getText());
        values.put("time", message.getTime());
        values.put("flags", message.getParams().getFromDriver());
        values.put("files", message.getParams().getFiles());
        values.put("ej", message.getParams().getEj());
        if (message.getFilesUris() != null) {
            // URIs are joined with newlines, and readMessages splits them again. With no URIs the
            // column stays null, and the message reads back with its list unset.
            values.put("files_uris", TextUtils.join("\n", message.getFilesUris()));
        }
        values.put("offline", offline ? 1 : 0);
        values.put("sent_here", sentHere ? 1 : 0);
        // REPLACE deletes the row with the same (uuid, time) and inserts a new one. The message
        // therefore gets a new _id and takes offline and sent_here from this call. The method
        // returns -1 on failure.
        return db.insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores messages read from the server.
     */
    public synchronized void saveMessages(List<Message> messages) {
        // One transaction covers the whole batch. If a saveMessage throws, endTransaction runs
        // without setTransactionSuccessful and rolls all the rows back. The nested synchronized
        // call re-enters the lock already held.
        db.beginTransaction();
        try {
            for (Message message : messages) {
                saveMessage(message, false, false);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteMessage(long id) {
        db.delete("messages", "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The last count messages older than timeTo (unix seconds), oldest first.
     */
    public synchronized List<Message> getMessages(long timeTo, int count) {
        // DESC with LIMIT picks the newest count messages before timeTo, and reversing them puts
        // the oldest first. Times 10, 20, 30, 40 with timeTo 40 and count 2 select 30 and 20, and
        // return 20, 30.
        List<Message> messages = readMessages(db.rawQuery(
                "SELECT * FROM messages WHERE time < ? ORDER BY time DESC LIMIT ?",
                new String[]{String.valueOf(timeTo), String.valueOf(count)}), null);
        Collections.reverse(messages);
        return messages;
    }

    /**
     * Every stored message, oldest first.
     */
    public synchronized List<Message> getStoredMessages() {
        return readMessages(db.rawQuery("SELECT * FROM messages ORDER BY time", null), null);
    }

    /**
     * The time of the newest message read from the server, 0 when there is none.
     */
    public synchronized long getLastMessageTime() {
        // MAX over no rows is NULL, which the cursor's getLong in queryLong reads as 0.
        return queryLong("SELECT MAX(time) FROM messages WHERE sent_here = 0");
    }

    /**
     * The time of the newest message this device sent, 0 when there is none.
     */
    public synchronized long getLastSentTime() {
        return queryLong("SELECT MAX(time) FROM messages WHERE sent_here = 1 AND offline = 0");
    }

    /**
     * True when this device sent a message with this time (unix seconds), so the server's copy
     * of it is stored already.
     */
    public synchronized boolean hasSentMessage(long time) {
        // Matches on time alone, so any message sent here in the same second counts, whatever its
        // uuid.
        return queryLong("SELECT COUNT(*) FROM messages WHERE sent_here = 1 AND time = ?", String.valueOf(time)) > 0;
    }

    /**
     * Remembers the local file sent under the attachment uuid (pair.second).
     */
    public synchronized void saveAttachment(Pair<File, String> attachment) {
        ContentValues values = new ContentValues();
        values.put("uuid", attachment.second);
        values.put("path", attachment.first.getAbsolutePath());
        // uuid is the primary key, so saving a uuid again overwrites its path.
        db.insertWithOnConflict("attachments", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The local file sent under this attachment uuid, or null.
     */
    public synchronized Pair<File, String> getCachedFile(String uuid) {
        try (Cursor cursor = db.rawQuery("SELECT path FROM attachments WHERE uuid = ?", new String[]{uuid})) {
            return cursor.moveToFirst() ? new Pair<>(new File(cursor.getString(0)), uuid) : null;
        }
    }

    // ---------------- Request queue ----------------

    /**
     * Queues a request to run later (after its saveForLater).
     */
    public synchronized void saveRequest(TransportTask request) {
        ContentValues values = new ContentValues();
        // The class name goes into type so queryRequests can select one kind of request. serialize
        // throws IllegalStateException when the request cannot be written, for example when its
        // class is not Serializable.
        values.put("type", request.getClass().getName());
        values.put("data", serialize(request));
        db.insert("requests", null, values);
    }

    public synchronized void deleteRequest(long id) {
        db.delete("requests", "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Every queued request, in the order queued.
     */
    public synchronized List<WrappedRequest> getWrappedRequests() {
        // AUTOINCREMENT never reuses ids, so ordering by _id keeps the order queued even after
        // deletes.
        return readRequests(db.rawQuery("SELECT _id, data FROM requests ORDER BY _id", null));
    }

    public synchronized List<WrappedRequest> getWrappedUpdateOrderFileRequests() {
        // Matches only rows stored under exactly this class name. A subclass's requests carry
        // their own name and are not matched.
        return readRequests(queryRequests(UpdateOrderFileRequest.class));
    }

    /**
     * True while requests or messages wait, so a sync has work to do.
     */
    public synchronized boolean isSyncEnabled() {
        // The two counts are added: no queued requests and 2 offline messages give 2, so the
        // answer is true.
        return queryLong("SELECT COUNT(*) FROM requests") + queryLong("SELECT COUNT(*) FROM messages WHERE offline = 1") > 0;
    }

    /**
     * The queued order updates. They stay queued until commitUpdates; rollbackUpdates keeps them
     * for the next sync.
     */
    public synchronized List<TransportTask> getPendingUpdates() {
        // The ids of an earlier take are dropped first, so commitUpdates deletes only the rows of
        // the latest call.
        takenUpdateIds.clear();
        List<TransportTask> updates = new ArrayList<>();
        for (WrappedRequest request : readRequests(queryRequests(UpdateOrderRequest.class))) {
            // Rows stay in the table. Only their ids are kept, in the same order as the returned
            // updates.
            takenUpdateIds.add(request.getId());
            updates.add(request.getRequest());
        }
        return updates;
    }

    public synchronized void rollbackUpdates() {
        // Nothing was deleted when the updates were taken, so forgetting the ids is enough for the
        // next sync to get the rows again.
        takenUpdateIds.clear();
    }

    public synchronized void commitUpdates() {
        for (long id : takenUpdateIds) {
            deleteRequest(id);
        }
        takenUpdateIds.clear();
    }

    /**
     * The messages saved as offline, oldest first, as requests to send. Until releaseSendingLock,
     * a second call gets none, so no message is sent twice; commitMessages marks the ones handed
     * out as sent.
     */
    public synchronized List<SendMessageRequest> getPendingMessages() {
        List<SendMessageRequest> requests = new ArrayList<>();
        // While locked, the call returns an empty list and leaves takenMessageIds alone, so
        // commitMessages still settles the first caller's messages.
        if (sendingLocked) {
            return requests;
        }
        sendingLocked = true;
        takenMessageIds.clear();
        // readMessages fills takenMessageIds with each row's _id as it reads the row.
        for (Message message : readMessages(db.rawQuery("SELECT * FROM messages WHERE offline = 1 ORDER BY time", null),
                takenMessageIds)) {
            requests.add(new SendMessageRequest(message));
        }
        return requests;
    }

    public synchronized void releaseSendingLock() {
        sendingLocked = false;
    }

    public synchronized void commitMessages() {
        ContentValues values = new ContentValues();
        // Clearing offline instead of deleting keeps the messages in the history and removes them
        // from isSyncEnabled's count.
        values.put("offline", 0);
        for (long id : takenMessageIds) {
            // A message replaced through saveMessage since the take has a new _id, so its old id
            // updates nothing.
            db.update("messages", values, "_id = ?", new String[]{String.valueOf(id)});
        }
        takenMessageIds.clear();
    }

    // ---------------- Unit and login state ----------------

    public synchronized String getUnitJson() {
        // null before the first saveUnitJson, and again after clearAll.
        return preferences.getString("unit_json", null);
    }

    public synchronized void saveUnitJson(String json) {
        preferences.edit().putString("unit_json", json).apply();
    }

    /**
     * The last time and tracker flag saved for this unit, or null.
     */
    public synchronized LoginState getLoginState(String unitId) {
        try (Cursor cursor = db.rawQuery("SELECT last_time, wiatag_started FROM login_states WHERE unit_id = ?",
                new String[]{unitId})) {
            return cursor.moveToFirst() ? new LoginState(cursor.getLong(0), cursor.getInt(1) == 1) : null;
        }
    }

    public synchronized void setLastTime(String unitId, long lastTime, boolean wiatagStarted) {
        ContentValues values = new ContentValues();
        values.put("unit_id", unitId);
        values.put("last_time", lastTime);
        values.put("wiatag_started", wiatagStarted ? 1 : 0);
        // unit_id is the primary key, so each unit keeps one row, and every call replaces it.
        db.insertWithOnConflict("login_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---------------- Clearing ----------------

    /**
     * Removes the stored orders and the cached unit reply.
     */
    public synchronized void clearAll() {
        // clearAllTables empties every Room table, and clear removes every preference, including
        // orders_timestamp. messages.db is left for reset.
        database.clearAllTables();
        preferences.edit().clear().apply();
    }

    /**
     * Removes the messages, their cached files and the request queue.
     */
    public synchronized void reset() {
        // login_states is not touched, and sendingLocked keeps its value.
        db.delete("messages", null, null);
        db.delete("attachments", null, null);
        db.delete("requests", null, null);
        // The ids pointed at rows that were just deleted, so a later commit settles nothing.
        takenUpdateIds.clear();
        takenMessageIds.clear();
    }

    /**
     * Closes both databases; the next getInstance opens them again.
     */
    public void close() {
        synchronized (MessageStore.class) {
            // Only this object is cleared, so a newer instance stays in place. From here on,
            // getInstance builds a new instance.
            if (instance == this) {
                instance = null;
            }
        }
        // The databases close under the instance lock, so a synchronized method that is already
        // running finishes first.
        synchronized (this) {
            database.close();
            db.close();
        }
    }

    // ---------------- Helpers ----------------

    private long queryLong(String sql, String... args) {
        try (Cursor cursor = db.rawQuery(sql, args)) {
            // Returns 0 when the cursor has no row. The COUNT and MAX queries used here always
            // return exactly one row.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    private Cursor queryRequests(Class<? extends TransportTask> type) {
        // type is compared with the getClass().getName() that saveRequest stored.
        return db.rawQuery("SELECT _id, data FROM requests WHERE type = ? ORDER BY _id", new String[]{type.getName()});
    }

    /**
     * Reads the messages; the row ids go into ids when it is given.
     */
    private List<Message> readMessages(Cursor cursor, List<Long> ids) {
        List<Message> messages = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                if (ids != null) {
                    // Callers select every column, because getColumnIndexOrThrow throws
                    // IllegalArgumentException for a missing one.
                    ids.add(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                }
                Message message = Message.createMessageFromDb(
                        cursor.getString(cursor.getColumnIndexOrThrow("uuid")),
                        cursor.getString(cursor.getColumnIndexOrThrow("text")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("time")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("flags")),
                        cursor.getString(cursor.getColumnIndexOrThrow("files")),
                        cursor.getString(cursor.getColumnIndexOrThrow("ej")));
                message.setOffline(cursor.getInt(cursor.getColumnIndexOrThrow("offline")) == 1);
                String filesUris = cursor.getString(cursor.getColumnIndexOrThrow("files_uris"));
                if (filesUris != null) {
                    // Copied into an ArrayList because Arrays.asList returns a fixed-size list, so
                    // the message's list can grow.
                    message.setFilesUris(new ArrayList<>(Arrays.asList(TextUtils.split(filesUris, "\n"))));
                }
                messages.add(message);
            }
        } finally {
            // The cursor is closed here even when reading throws, so callers pass it in and never
            // close it themselves.
            cursor.close();
        }
        return messages;
    }

    private List<WrappedRequest> readRequests(Cursor cursor) {
        List<WrappedRequest> requests = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Column 0 is _id and column 1 is data, following the SELECT order of both
                // callers. One row that fails to deserialize throws and ends the whole read.
                requests.add(new WrappedRequest(cursor.getLong(0), deserialize(cursor.getBlob(1))));
            }
        } finally {
            cursor.close();
        }
        return requests;
    }

    private static byte[] serialize(TransportTask request) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // The whole object graph is written, so every non-transient field of the request must
            // be serializable too.
            out.writeObject(request);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot queue " + request.getClass().getName(), e);
        }
        return bytes.toByteArray();
    }

    private static TransportTask deserialize(byte[] data) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            // A stored object of another type fails this cast with a ClassCastException, which is
            // not caught.
            return (TransportTask) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read a queued request", e);
        }
    }

    /**
     * A unit's saved login state.
     */
    public static class LoginState {
        private final long lastTime;
        private final boolean wiatagStarted;

        LoginState(long lastTime, boolean wiatagStarted) {
            this.lastTime = lastTime;
            this.wiatagStarted = wiatagStarted;
        }

        public long getLastTime() {
            return lastTime;
        }

        public boolean isWiatagStarted() {
            return wiatagStarted;
        }
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "messages.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // UNIQUE (uuid, time) is the key on which saveMessage's REPLACE acts.
            db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, text TEXT, "
                    + "time INTEGER NOT NULL, flags INTEGER NOT NULL, files TEXT, ej TEXT, files_uris TEXT, "
                    + "offline INTEGER NOT NULL, sent_here INTEGER NOT NULL, UNIQUE (uuid, time))");
            db.execSQL("CREATE TABLE attachments (uuid TEXT PRIMARY KEY, path TEXT NOT NULL)");
            db.execSQL("CREATE TABLE requests (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, data BLOB NOT NULL)");
            db.execSQL("CREATE TABLE login_states (unit_id TEXT PRIMARY KEY, last_time INTEGER NOT NULL, "
                    + "wiatag_started INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
