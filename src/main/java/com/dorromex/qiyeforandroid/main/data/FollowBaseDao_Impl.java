/*
 * Implements FollowBaseDao on a RoomDatabase for the `FollowData` table. Its eight columns hold
 * one follow record: followId, userId, companyId, userPic, userName, logo and companyName as text,
 * and createDate as an integer. The constructor prepares three reusable statements: an insert that
 * aborts on conflict, a delete and an update. The delete and update both match rows by followId.
 * insert, delete and update each wrap one of these statements in a transaction, while query reads
 * every row back as FollowBase objects, ordered by createDate from highest to lowest.
 */
package com.dorromex.qiyeforandroid.main.data;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.dorromex.qiyeforandroid.main.modle.FollowBase;

import java.util.ArrayList;
import java.util.List;

public class FollowBaseDao_Impl implements FollowBaseDao {
    private final RoomDatabase db;

    /**
     * Compiled once; each insert call binds all eight fields onto it and executes it.
     */
    private final EntityInsertionAdapter insertionAdapterOfFollowBase;

    /**
     * This adapter only deletes: its statement removes the row whose followId equals the entity's
     * followId and ignores every other field.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapterOfFollowBase;

    /**
     * Rewrites all eight columns of the row found by followId.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapterOfFollowBase;

    public FollowBaseDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapterOfFollowBase = new EntityInsertionAdapter<FollowBase>(db) {
            @Override
            public String createQuery() {
                // ABORT makes a clash on a unique or primary-key constraint throw, so insert rolls
                // back instead of overwriting an existing record.
                return "INSERT OR ABORT INTO `FollowData`(`followId`,`userId`,`companyId`,`userPic`,`userName`,`logo`,`createDate`,`companyName`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FollowBase value) {
                if (value.getFollowId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getFollowId());
                }
                if (value.getUserId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUserId());
                }
                if (value.getCompanyId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCompanyId());
                }
                if (value.getUserPic() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUserPic());
                }
                if (value.getUserName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getUserName());
                }
                if (value.getLogo() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getLogo());
                }
                // createDate is a nullable Long and the only integer column; the other seven slots
                // take text.
                if (value.getCreateDate() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.getCreateDate());
                }
                if (value.getCompanyName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getCompanyName());
                }
            }
        };
        this.deletionAdapterOfFollowBase = new EntityDeletionOrUpdateAdapter<FollowBase>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `FollowData` WHERE `followId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FollowBase value) {
                // Only followId is bound. A null followId gives `followId` = NULL, which matches
                // no row, so nothing is deleted.
                if (value.getFollowId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getFollowId());
                }
            }
        };
        this.updateAdapterOfFollowBase = new EntityDeletionOrUpdateAdapter<FollowBase>(db) {
            @Override
            public String createQuery() {
                // Nine slots: the eight columns in insert order, then followId again in slot 9 for
                // the WHERE clause.
                return "UPDATE OR ABORT `FollowData` SET `followId` = ?,`userId` = ?,`companyId` = ?,`userPic` = ?,`userName` = ?,`logo` = ?,`createDate` = ?,`companyName` = ? WHERE `followId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FollowBase value) {
                if (value.getFollowId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getFollowId());
                }
                if (value.getUserId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUserId());
                }
                if (value.getCompanyId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCompanyId());
                }
                if (value.getUserPic() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUserPic());
                }
                if (value.getUserName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getUserName());
                }
                if (value.getLogo() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getLogo());
                }
                if (value.getCreateDate() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.getCreateDate());
                }
                if (value.getCompanyName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getCompanyName());
                }
                // Slot 9 repeats the entity's own followId, so the row is found by the followId it
                // already has, and slot 1 writes that same value back.
                if (value.getFollowId() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getFollowId());
                }
            }
        };
    }

    @Override
    public void insert(FollowBase followBase) {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // write back.
        db.beginTransaction();
        try {
            insertionAdapterOfFollowBase.insert(followBase);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void delete(FollowBase followBase) {
        db.beginTransaction();
        try {
            // handle binds followId and executes the delete; having no matching row is not an
            // error.
            deletionAdapterOfFollowBase.handle(followBase);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void update(FollowBase followBase) {
        db.beginTransaction();
        try {
            // Runs the update inside a transaction; an entity whose followId matches no row
            // changes nothing and still commits.
            updateAdapterOfFollowBase.handle(followBase);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<FollowBase> query() {
        // Descending createDate puts the largest value first. SQLite ranks NULL below every
        // number, so rows without createDate come last: for example, 100, NULL and 300 come back
        // as 300, 100, NULL.
        final String _sql = "SELECT*FROM FollowData order by createDate desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Zero bind arguments, so the pooled query runs as is; the cursor and the query are both
        // released in the finally block.
        final Cursor _cursor = db.query(_statement);
        try {
            // Column positions are resolved by name once before the loop; a missing column throws
            // IllegalArgumentException.
            final int _cursorIndexOfFollowId = _cursor.getColumnIndexOrThrow("followId");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
            final int _cursorIndexOfUserPic = _cursor.getColumnIndexOrThrow("userPic");
            final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
            final int _cursorIndexOfLogo = _cursor.getColumnIndexOrThrow("logo");
            final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("createDate");
            final int _cursorIndexOfCompanyName = _cursor.getColumnIndexOrThrow("companyName");
            // Presized to the row count; an empty table gives an empty list, never null.
            final List<FollowBase> _result = new ArrayList<FollowBase>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits every row once, in the
            // sorted order.
            while(_cursor.moveToNext()) {
                final FollowBase _item;
                final String _tmpFollowId;
                _tmpFollowId = _cursor.getString(_cursorIndexOfFollowId);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpCompanyId;
                _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
                final String _tmpUserPic;
                _tmpUserPic = _cursor.getString(_cursorIndexOfUserPic);
                final String _tmpUserName;
                _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                final String _tmpLogo;
                _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
                final Long _tmpCreateDate;
                // getLong cannot return null, so the isNull check keeps a missing createDate as a
                // null Long.
                if (_cursor.isNull(_cursorIndexOfCreateDate)) {
                    _tmpCreateDate = null;
                } else {
                    _tmpCreateDate = _cursor.getLong(_cursorIndexOfCreateDate);
                }
                final String _tmpCompanyName;
                _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
                // Arguments follow the column order: followId, userId, companyId, userPic,
                // userName, logo, createDate, companyName.
                _item = new FollowBase(_tmpFollowId,_tmpUserId,_tmpCompanyId,_tmpUserPic,_tmpUserName,_tmpLogo,_tmpCreateDate,_tmpCompanyName);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even when mapping throws, so the cursor is closed and the pooled query returned
            // on every path.
            _cursor.close();
            _statement.release();
        }
    }
}
