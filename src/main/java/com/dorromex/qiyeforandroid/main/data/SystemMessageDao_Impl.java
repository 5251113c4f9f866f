/*
 * Room DAO for the systemMessage table. One insertion adapter and four shared UPDATE or DELETE
 * statements write rows, and a single mapper turns query cursors into SystemMessage objects. Each
 * write runs in its own transaction, which is marked successful only after the statement has run,
 * so an exception rolls it back. Each shared statement is released in a finally block after the
 * transaction ends. Read state is an integer column, where 0 means unread.
 */
package com.dorromex.qiyeforandroid.main.data;

import android.arch.persistence.db.SupportSQLiteProgram;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.dorromex.qiyeforandroid.main.modle.SystemMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the systemMessage table.
 */
public class SystemMessageDao_Impl implements SystemMessageDao {
    private final RoomDatabase db;

    private final EntityInsertionAdapter insertionAdapterOfSystemMessage;

    private final SharedSQLiteStatement preparedStmtOfUpdateSystemMessage;

    private final SharedSQLiteStatement preparedStmtOfUpdateUnRead;

    private final SharedSQLiteStatement preparedStmtOfDeleteAll;

    private final SharedSQLiteStatement preparedStmtOfDeleteSystemMessage;

    public SystemMessageDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapterOfSystemMessage = new EntityInsertionAdapter<SystemMessage>(db) {
            @Override
            public String createQuery() {
                // INSERT OR ABORT: an id that conflicts with a stored row makes the insert throw a
                // constraint error instead of replacing the stored message.
                return "INSERT OR ABORT INTO `systemMessage`(`id`,`isRead`,`bigTitle`,`createDate`,`description`,`updateDate`,`pic`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SystemMessage value) {
                bindString(stmt, 1, value.getId());
                // isRead is an int on the model and is bound as it is. The queries treat only 0 as
                // unread.
                stmt.bindLong(2, value.isRead());
                bindString(stmt, 3, value.getBigTitle());
                stmt.bindLong(4, value.getCreateDate());
                bindString(stmt, 5, value.getDescription());
                stmt.bindLong(6, value.getUpdateDate());
                bindString(stmt, 7, value.getPic());
            }
        };
        this.preparedStmtOfUpdateSystemMessage = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                // Sets isRead to either value, while preparedStmtOfUpdateUnRead can only set it to
                // 1.
                return "UPDATE systemMessage SET isRead = ? where id = ?";
            }
        };
        this.preparedStmtOfUpdateUnRead = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                // Marks a single message read by its id.
                return "UPDATE systemMessage SET isRead=1 where id = ? ";
            }
        };
        this.preparedStmtOfDeleteAll = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every system message is removed.
                return "DELETE FROM systemMessage";
            }
        };
        this.preparedStmtOfDeleteSystemMessage = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM systemMessage where id = ?";
            }
        };
    }

    /**
     * Binds NULL for a null string, because bindString takes no null. A NULL id in a WHERE clause
     * matches no row.
     */
    private static void bindString(SupportSQLiteProgram stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public List<SystemMessage> queryAllMessage() {
        // Returns all messages, read or not, with the newest createDate first.
        return query(RoomSQLiteQuery.acquire("SELECT*FROM systemMessage order by createDate desc", 0));
    }

    @Override
    public List<SystemMessage> queryUnReadMessage() {
        // Returns only rows whose isRead is exactly 0, newest first; any other value counts as
        // read.
        return query(RoomSQLiteQuery.acquire("SELECT*FROM systemMessage where isRead = 0 order by createDate desc ", 0));
    }

    /**
     * Looks up each column index once, throwing if one is missing, then builds one SystemMessage
     * per row. The finally block closes the cursor and returns the pooled query even when mapping
     * throws.
     */
    private List<SystemMessage> query(RoomSQLiteQuery statement) {
        final Cursor cursor = db.query(statement);
        try {
            final int indexOfId = cursor.getColumnIndexOrThrow("id");
            final int indexOfIsRead = cursor.getColumnIndexOrThrow("isRead");
            final int indexOfBigTitle = cursor.getColumnIndexOrThrow("bigTitle");
            final int indexOfCreateDate = cursor.getColumnIndexOrThrow("createDate");
            final int indexOfDescription = cursor.getColumnIndexOrThrow("description");
            final int indexOfUpdateDate = cursor.getColumnIndexOrThrow("updateDate");
            final int indexOfPic = cursor.getColumnIndexOrThrow("pic");
            final List<SystemMessage> result = new ArrayList<SystemMessage>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(new SystemMessage(cursor.getString(indexOfId), cursor.getInt(indexOfIsRead),
                        cursor.getString(indexOfBigTitle), cursor.getLong(indexOfCreateDate),
                        cursor.getString(indexOfDescription), cursor.getLong(indexOfUpdateDate),
                        cursor.getString(indexOfPic)));
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public void insert(SystemMessage systemMessage) {
        db.beginTransaction();
        try {
            // A conflicting id throws here, before setTransactionSuccessful, so endTransaction
            // rolls the transaction back.
            insertionAdapterOfSystemMessage.insert(systemMessage);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void updateSystemMessage(boolean isRead, String id) {
        final SupportSQLiteStatement stmt = preparedStmtOfUpdateSystemMessage.acquire();
        db.beginTransaction();
        try {
            // true is stored as 1 and false as 0, so passing false marks a read message unread
            // again.
            stmt.bindLong(1, isRead ? 1 : 0);
            bindString(stmt, 2, id);
            stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            preparedStmtOfUpdateSystemMessage.release(stmt);
        }
    }

    @Override
    public void updateUnRead(String id) {
        final SupportSQLiteStatement stmt = preparedStmtOfUpdateUnRead.acquire();
        db.beginTransaction();
        try {
            // A null id binds NULL, which matches nothing, so no row changes.
            bindString(stmt, 1, id);
            stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            preparedStmtOfUpdateUnRead.release(stmt);
        }
    }

    @Override
    public void deleteAll() {
        final SupportSQLiteStatement stmt = preparedStmtOfDeleteAll.acquire();
        db.beginTransaction();
        try {
            // The number of removed rows is discarded.
            stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            preparedStmtOfDeleteAll.release(stmt);
        }
    }

    @Override
    public int deleteSystemMessage(String id) {
        final SupportSQLiteStatement stmt = preparedStmtOfDeleteSystemMessage.acquire();
        db.beginTransaction();
        try {
            bindString(stmt, 1, id);
            // Returns how many rows had this id, 0 when none matched.
            final int result = stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
            preparedStmtOfDeleteSystemMessage.release(stmt);
        }
    }
}
