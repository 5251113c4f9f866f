/*
 * Implements KeyValueDao on a RoomDatabase for the `KeyValue` table, which stores a text key and
 * value together with an int version and two long timestamps, createTime and updateTime. insert
 * writes one entry inside a transaction through a reusable insert-or-replace statement. findByKey
 * binds the given string to a pooled query and maps the first row whose key equals it back to a
 * KeyValue, or returns null.
 */
package com.dorromex.qiyeforandroid.main.data;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.dorromex.qiyeforandroid.main.modle.KeyValue;

public class KeyValueDao_Impl implements KeyValueDao {
    private final RoomDatabase db;

    private final EntityInsertionAdapter insertionAdapterOfKeyValue;

    public KeyValueDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapterOfKeyValue = new EntityInsertionAdapter<KeyValue>(db) {
            @Override
            public String createQuery() {
                // REPLACE removes an existing row that clashes on a unique or primary-key
                // constraint, so a clashing entry replaces the old one instead of throwing.
                return "INSERT OR REPLACE INTO `KeyValue`(`key`,`value`,`version`,`createTime`,`updateTime`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, KeyValue value) {
                if (value.getKey() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getKey());
                }
                if (value.getValue() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getValue());
                }
                // version, createTime and updateTime are primitives, so they are bound without a
                // null branch; the int version widens to a long.
                stmt.bindLong(3, value.getVersion());
                stmt.bindLong(4, value.getCreateTime());
                stmt.bindLong(5, value.getUpdateTime());
            }
        };
    }

    @Override
    public void insert(KeyValue keyValue) {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls it
        // back.
        db.beginTransaction();
        try {
            insertionAdapterOfKeyValue.insert(keyValue);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public KeyValue findByKey(String key) {
        final String _sql = "SELECT * FROM KeyValue WHERE `key`= ?";
        // One bind slot for the key; the pooled query is released in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null key binds NULL, and `key` = NULL matches no row, so the lookup returns null.
        if (key == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, key);
        }
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
            final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
            final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
            final KeyValue _result;
            // Only the first matching row is mapped; when nothing matches, the result is null.
            if(_cursor.moveToFirst()) {
                final String _tmpKey;
                _tmpKey = _cursor.getString(_cursorIndexOfKey);
                final String _tmpValue;
                _tmpValue = _cursor.getString(_cursorIndexOfValue);
                final int _tmpVersion;
                // The three numeric columns are read straight into primitives, with no isNull
                // checks.
                _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _result = new KeyValue(_tmpKey,_tmpValue,_tmpVersion,_tmpCreateTime,_tmpUpdateTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
