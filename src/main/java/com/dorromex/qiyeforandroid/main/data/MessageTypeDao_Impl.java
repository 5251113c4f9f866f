/*
 * Room DAO for the messageType table. It binds MessageType fields into prepared statements and
 * maps cursor rows back into MessageType objects. Removal is mostly soft: delete sets isDelete to
 * 1 and zeroes unRead, and the two list queries and the unread total skip such rows, but
 * queryMessageType still returns them. Every write runs in its own transaction, which is marked
 * successful only after the statement has run, so an exception rolls it back. Shared statements
 * are acquired before that transaction and released after it, in finally blocks.
 */
package com.dorromex.qiyeforandroid.main.data;

import android.arch.persistence.db.SupportSQLiteProgram;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.dorromex.qiyeforandroid.main.modle.MessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the messageType table: one row per message type with its unread count.
 */
public class MessageTypeDao_Impl implements MessageTypeDao {
    private final RoomDatabase db;

    private final EntityInsertionAdapter insertionAdapterOfMessageType;

    private final EntityDeletionOrUpdateAdapter deletionAdapterOfMessageType;

    private final EntityDeletionOrUpdateAdapter updateAdapterOfMessageType;

    private final SharedSQLiteStatement preparedStmtOfUpdateMessageTypeForId;

    private final SharedSQLiteStatement preparedStmtOfDelete;

    private final SharedSQLiteStatement preparedStmtOfUpdateAndAddCount;

    private final SharedSQLiteStatement preparedStmtOfResetUnread;

    private final SharedSQLiteStatement preparedStmtOfUpdateUnread;

    public MessageTypeDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapterOfMessageType = new EntityInsertionAdapter<MessageType>(db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE replaces a row whose id is already stored as a whole.
                // Inserting a soft-deleted type again therefore overwrites its isDelete and unRead
                // with the new object's values.
                return "INSERT OR REPLACE INTO `messageType`(`id`,`msgType`,`title`,`companyId`,`typeIcon`,`unRead`,`time`,`description`,`isDelete`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessageType value) {
                bindRow(stmt, value);
            }
        };
        this.deletionAdapterOfMessageType = new EntityDeletionOrUpdateAdapter<MessageType>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `messageType` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessageType value) {
                // Only the id is bound. A null id binds NULL, which matches no row, so nothing is
                // deleted.
                bindString(stmt, 1, value.getId());
            }
        };
        this.updateAdapterOfMessageType = new EntityDeletionOrUpdateAdapter<MessageType>(db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `messageType` SET `id` = ?,`msgType` = ?,`title` = ?,`companyId` = ?,`typeIcon` = ?,`unRead` = ?,`time` = ?,`description` = ?,`isDelete` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessageType value) {
                bindRow(stmt, value);
                // The id is bound twice with the same value: at 1 for SET and at 10 for WHERE. The
                // row keeps its key, and every other column is overwritten from the object.
                bindString(stmt, 10, value.getId());
            }
        };
        // Sets unRead to the given count, where preparedStmtOfUpdateAndAddCount adds to it. Both
        // statements use one parameter order (count, title, description, time, id), which lets
        // update bind either one.
        this.preparedStmtOfUpdateMessageTypeForId = statement(db, "UPDATE messageType SET unRead =?,title=?,description=?,time=? where id = ?");
        // Soft delete: the row stays. A later updateAndAddCount on the same id raises its count
        // again while isDelete stays 1.
        this.preparedStmtOfDelete = statement(db, "UPDATE messageType SET unRead =0,isDelete=1 where id = ?");
        this.preparedStmtOfUpdateAndAddCount = statement(db, "UPDATE messageType SET unRead =unRead+?,title=?,description=?,time=? where id = ?");
        // Matches by msgType, not by id, so every row of that type is cleared at once,
        // soft-deleted rows included.
        this.preparedStmtOfResetUnread = statement(db, "UPDATE messageType SET unRead = 0 where msgType=?");
        this.preparedStmtOfUpdateUnread = statement(db, "UPDATE messageType SET unRead = unRead+? where id=?");
    }

    /**
     * Wraps a fixed SQL string in a SharedSQLiteStatement. It compiles the string once and hands
     * out the same statement on acquire while that statement is not in use.
     */
    private static SharedSQLiteStatement statement(RoomDatabase db, final String query) {
        return new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return query;
            }
        };
    }

    /**
     * Binds NULL for a null string, because bindString takes no null.
     */
    private static void bindString(SupportSQLiteProgram stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /**
     * Binds the nine columns in the order that both the insert and the update SQL list them, so a
     * column list cannot be reordered without changing this method as well. isDelete is stored as
     * 1 or 0.
     */
    private static void bindRow(SupportSQLiteStatement stmt, MessageType value) {
        bindString(stmt, 1, value.getId());
        bindString(stmt, 2, value.getMsgType());
        bindString(stmt, 3, value.getTitle());
        bindString(stmt, 4, value.getCompanyId());
        stmt.bindLong(5, value.getTypeIcon());
        stmt.bindLong(6, value.getUnRead());
        stmt.bindLong(7, value.getTime());
        bindString(stmt, 8, value.getDescription());
        stmt.bindLong(9, value.isDelete() ? 1 : 0);
    }

    @Override
    public List<MessageType> queryListMessageType() {
        // Returns only customer-service and help types, skips hidden rows and puts the newest time
        // first. The second argument of acquire is the number of ? placeholders, here 0.
        return query(RoomSQLiteQuery.acquire("SELECT * FROM messageType where msgType  in ('CUS_CONSULTATION','CUS_ADVICE','CUS_COMPLAIN','HELP') and isDelete=0 order by time  desc", 0));
    }

    @Override
    public MessageType queryMessageType(String id) {
        // This query has no isDelete filter, so a soft-deleted row is still found. A null id binds
        // NULL and finds nothing, and null is returned whenever no row matches.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM messageType where id = ? ", 1);
        bindString(statement, 1, id);
        final List<MessageType> rows = query(statement);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public List<MessageType> queryTopMessageType() {
        // Returns the four praise, discuss, follow and leave types, skips hidden rows and puts the
        // newest first.
        return query(RoomSQLiteQuery.acquire("SELECT * FROM messageType where msgType  in ('PRAISE','DISCUSS','FOLLOW','LEAVE')  and isDelete=0  order by time desc", 0));
    }

    /**
     * Looks up each column index once, then builds one MessageType per row. getColumnIndexOrThrow
     * throws if a column is missing from the result, and the finally block still closes the cursor
     * and returns the pooled query.
     */
    private List<MessageType> query(RoomSQLiteQuery statement) {
        final Cursor cursor = db.query(statement);
        try {
            final int indexOfId = cursor.getColumnIndexOrThrow("id");
            final int indexOfMsgType = cursor.getColumnIndexOrThrow("msgType");
            final int indexOfTitle = cursor.getColumnIndexOrThrow("title");
            final int indexOfCompanyId = cursor.getColumnIndexOrThrow("companyId");
            final int indexOfTypeIcon = cursor.getColumnIndexOrThrow("typeIcon");
            final int indexOfUnRead = cursor.getColumnIndexOrThrow("unRead");
            final int indexOfTime = cursor.getColumnIndexOrThrow("time");
            final int indexOfDescription = cursor.getColumnIndexOrThrow("description");
            final int indexOfIsDelete = cursor.getColumnIndexOrThrow("isDelete");
            // getCount sizes the list up front to the number of rows.
            final List<MessageType> result = new ArrayList<MessageType>(cursor.getCount());
            while (cursor.moveToNext()) {
                // A NULL integer column reads as 0, and isDelete comes back true for any nonzero
                // value.
                result.add(new MessageType(cursor.getString(indexOfId), cursor.getString(indexOfMsgType),
                        cursor.getString(indexOfTitle), cursor.getString(indexOfCompanyId),
                        cursor.getInt(indexOfTypeIcon), cursor.getInt(indexOfUnRead),
                        cursor.getLong(indexOfTime), cursor.getString(indexOfDescription),
                        cursor.getInt(indexOfIsDelete) != 0));
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public int getTotalUnRead() {
        // Totals the unread counts of rows that are not soft-deleted. For example, unRead 3 and 5
        // on live rows and 7 on a deleted row give 8.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT SUM(unRead) FROM messageType  WHERE isDelete=0", 0);
        final Cursor cursor = db.query(statement);
        try {
            // SUM over no rows is NULL, which getInt reads as 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public void insert(MessageType messageType) {
        db.beginTransaction();
        try {
            insertionAdapterOfMessageType.insert(messageType);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void insertAll(List<MessageType> messageType) {
        // The whole list is inserted in one transaction, so one failing row rolls back every row
        // of the call.
        db.beginTransaction();
        try {
            insertionAdapterOfMessageType.insert(messageType);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void updateMessageType(MessageType messageType) {
        db.beginTransaction();
        try {
            // handle returns the number of affected rows, which this method discards. An object
            // whose id is not stored changes nothing.
            updateAdapterOfMessageType.handle(messageType);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int deleteReal(MessageType messageType) {
        db.beginTransaction();
        try {
            // Returns how many rows were removed, 0 when the id is not stored. Unlike delete, this
            // removes the row for good.
            final int result = deletionAdapterOfMessageType.handle(messageType);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int updateMessageTypeForId(String id, int count, String title, String description, long time) {
        return update(preparedStmtOfUpdateMessageTypeForId, id, count, title, description, time);
    }

    @Override
    public int updateAndAddCount(String id, int count, String title, String description, long time) {
        // Adds count to the stored unRead. A stored 3 with count 2 becomes 5, where
        // updateMessageTypeForId with the same arguments would leave 2.
        return update(preparedStmtOfUpdateAndAddCount, id, count, title, description, time);
    }

    /**
     * Acquires the shared statement before the transaction and releases it after endTransaction,
     * so the next caller can reuse it. Returns the number of changed rows, 0 when no row has this
     * id.
     */
    private int update(SharedSQLiteStatement shared, String id, int count, String title, String description, long time) {
        final SupportSQLiteStatement stmt = shared.acquire();
        db.beginTransaction();
        try {
            stmt.bindLong(1, count);
            bindString(stmt, 2, title);
            bindString(stmt, 3, description);
            stmt.bindLong(4, time);
            // The id goes last because both statements end with where id = ?.
            bindString(stmt, 5, id);
            final int result = stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
            shared.release(stmt);
        }
    }

    @Override
    public int delete(String msgId) {
        // Returns the number of rows marked hidden. An already hidden row is counted again, since
        // the UPDATE still matches it.
        final SupportSQLiteStatement stmt = preparedStmtOfDelete.acquire();
        db.beginTransaction();
        try {
            bindString(stmt, 1, msgId);
            final int result = stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
            preparedStmtOfDelete.release(stmt);
        }
    }

    @Override
    public void resetUnread(String msgType) {
        final SupportSQLiteStatement stmt = preparedStmtOfResetUnread.acquire();
        db.beginTransaction();
        try {
            bindString(stmt, 1, msgType);
            // The number of affected rows is discarded; a msgType with no rows changes nothing.
            stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            preparedStmtOfResetUnread.release(stmt);
        }
    }

    @Override
    public void updateUnread(int num, String id) {
        final SupportSQLiteStatement stmt = preparedStmtOfUpdateUnread.acquire();
        db.beginTransaction();
        try {
            // num is added to the stored count, so a negative num lowers it: 5 plus -2 gives 3.
            stmt.bindLong(1, num);
            bindString(stmt, 2, id);
            stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            preparedStmtOfUpdateUnread.release(stmt);
        }
    }
}
