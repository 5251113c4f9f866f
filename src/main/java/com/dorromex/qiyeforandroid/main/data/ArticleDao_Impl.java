/*
 * Implements ArticleDao on a RoomDatabase for the `article` table, which has three text columns:
 * id, time and articleContent. The constructor builds three reusable statements once: an
 * insert-or-replace, an update keyed on id, and a delete of all rows. Each write method runs one
 * of them inside its own transaction. queryAll runs a pooled read query and maps at most one row
 * back to an ArticleEntity. Values are bound by 1-based position, so the column order in each SQL
 * string must match the bind order.
 */
package com.dorromex.qiyeforandroid.main.data;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.dorromex.qiyeforandroid.main.modle.ArticleEntity;

public class ArticleDao_Impl implements ArticleDao {
    private final RoomDatabase db;

    /**
     * Compiled once and reused; on each insert call Room acquires the statement, calls bind,
     * executes it and hands it back.
     */
    private final EntityInsertionAdapter insertionAdapterOfArticleEntity;

    private final EntityDeletionOrUpdateAdapter updateAdapterOfArticleEntity;

    private final SharedSQLiteStatement preparedStmtOfDeleteAll;

    public ArticleDao_Impl(RoomDatabase db) {
        this.db = db;
        // REPLACE means that a row clashing on a unique or primary-key constraint is removed and
        // the new row written, instead of the insert failing.
        this.insertionAdapterOfArticleEntity = new EntityInsertionAdapter<ArticleEntity>(db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `article`(`id`,`time`,`articleContent`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ArticleEntity value) {
                // Each nullable String is written as SQL NULL when absent, since bindString
                // rejects null.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getTime() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTime());
                }
                if (value.getArticleContent() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getArticleContent());
                }
            }
        };
        this.updateAdapterOfArticleEntity = new EntityDeletionOrUpdateAdapter<ArticleEntity>(db) {
            @Override
            public String createQuery() {
                // The id appears twice. Slot 1 writes it and slot 4 selects the row, both from the
                // same entity, so the stored id stays the same.
                return "UPDATE OR ABORT `article` SET `id` = ?,`time` = ?,`articleContent` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ArticleEntity value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getTime() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTime());
                }
                if (value.getArticleContent() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getArticleContent());
                }
                // A null id leaves the WHERE clause as `id` = NULL, which SQL never treats as
                // true, so no row is updated and no error is raised.
                if (value.getId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getId());
                }
            }
        };
        this.preparedStmtOfDeleteAll = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                // With no WHERE clause, every row of article is removed.
                final String _query = "DELETE FROM article";
                return _query;
            }
        };
    }

    @Override
    public void insert(ArticleEntity article) {
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // write back.
        db.beginTransaction();
        try {
            insertionAdapterOfArticleEntity.insert(article);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void upData(ArticleEntity article) {
        db.beginTransaction();
        try {
            // An entity whose id matches no row changes nothing and still commits.
            updateAdapterOfArticleEntity.handle(article);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The shared statement is taken before the transaction and given back after endTransaction
        // in the finally block, so it is released even when the delete fails.
        final SupportSQLiteStatement _stmt = preparedStmtOfDeleteAll.acquire();
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public ArticleEntity queryAll() {
        final String _sql = "SELECT*FROM article";
        // Pooled query object with zero bind arguments; it is returned to the pool in the finally
        // block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfArticleContent = _cursor.getColumnIndexOrThrow("articleContent");
            final ArticleEntity _result;
            // Only the first row is mapped, and an empty table gives null. The query has no ORDER
            // BY, so when there are several rows, SQLite decides which one comes first.
            if(_cursor.moveToFirst()) {
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpTime;
                _tmpTime = _cursor.getString(_cursorIndexOfTime);
                final String _tmpArticleContent;
                _tmpArticleContent = _cursor.getString(_cursorIndexOfArticleContent);
                _result = new ArticleEntity(_tmpId,_tmpTime,_tmpArticleContent);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is released, and both happen even when
            // mapping throws.
            _cursor.close();
            _statement.release();
        }
    }
}
