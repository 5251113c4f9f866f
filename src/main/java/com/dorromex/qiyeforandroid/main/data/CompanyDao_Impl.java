/*
 * Implements CompanyDao on a RoomDatabase for the `company` table, mapping each Company to six
 * columns: abortDate as an integer, isIdle as 0 or 1, and companyId, logo, domain and name as
 * text. Two insert statements share the same bind logic but differ in conflict handling: a single
 * insert aborts on a constraint clash, while a list insert replaces the clashing row. Updates
 * match rows by companyId, delete clears the whole table, and queryAll reads every row into a new
 * list. Each write runs in its own transaction, and every reusable statement is built once in the
 * constructor.
 */
package com.dorromex.qiyeforandroid.main.data;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.dorromex.qiyeforandroid.main.modle.Company;

import java.util.ArrayList;
import java.util.List;

public class CompanyDao_Impl implements CompanyDao {
    private final RoomDatabase db;

    /**
     * Used by insert for one Company. ABORT makes a constraint clash throw, so the transaction in
     * insert is rolled back.
     */
    private final EntityInsertionAdapter insertionAdapterOfCompany;

    /**
     * Used by insertAll; it has the same columns and binding as insertionAdapterOfCompany, and
     * only the conflict clause differs.
     */
    private final EntityInsertionAdapter insertionAdapterOfCompanyList;

    private final EntityDeletionOrUpdateAdapter updateAdapterOfCompany;

    private final SharedSQLiteStatement preparedStmtOfDelete;

    public CompanyDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapterOfCompany = new EntityInsertionAdapter<Company>(db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `company`(`abortDate`,`companyId`,`isIdle`,`logo`,`domain`,`name`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Company value) {
                // abortDate is a nullable Long: null becomes SQL NULL, and any other value is
                // unboxed and bound as an integer.
                if (value.getAbortDate() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getAbortDate());
                }
                if (value.getCompanyId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCompanyId());
                }
                final int _tmp;
                // SQLite has no boolean type, so the flag is stored as an integer: true binds 1
                // and false binds 0.
                _tmp = value.isIdle() ? 1 : 0;
                stmt.bindLong(3, _tmp);
                if (value.getLogo() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getLogo());
                }
                if (value.getDomain() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDomain());
                }
                if (value.getName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getName());
                }
            }
        };
        this.insertionAdapterOfCompanyList = new EntityInsertionAdapter<Company>(db) {
            @Override
            public String createQuery() {
                // REPLACE removes an existing row that clashes on a unique or primary-key
                // constraint and writes the new one, so a clashing list element overwrites instead
                // of failing.
                return "INSERT OR REPLACE INTO `company`(`abortDate`,`companyId`,`isIdle`,`logo`,`domain`,`name`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Company value) {
                if (value.getAbortDate() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getAbortDate());
                }
                if (value.getCompanyId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCompanyId());
                }
                final int _tmp;
                _tmp = value.isIdle() ? 1 : 0;
                stmt.bindLong(3, _tmp);
                if (value.getLogo() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getLogo());
                }
                if (value.getDomain() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDomain());
                }
                if (value.getName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getName());
                }
            }
        };
        this.updateAdapterOfCompany = new EntityDeletionOrUpdateAdapter<Company>(db) {
            @Override
            public String createQuery() {
                // Seven slots: the six SET values in column order, then companyId again in slot 7
                // for the WHERE clause.
                return "UPDATE OR ABORT `company` SET `abortDate` = ?,`companyId` = ?,`isIdle` = ?,`logo` = ?,`domain` = ?,`name` = ? WHERE `companyId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Company value) {
                if (value.getAbortDate() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getAbortDate());
                }
                if (value.getCompanyId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCompanyId());
                }
                final int _tmp;
                _tmp = value.isIdle() ? 1 : 0;
                stmt.bindLong(3, _tmp);
                if (value.getLogo() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getLogo());
                }
                if (value.getDomain() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDomain());
                }
                if (value.getName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getName());
                }
                // A null companyId leaves the WHERE clause as `companyId` = NULL, which matches no
                // row, so the update does nothing.
                if (value.getCompanyId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getCompanyId());
                }
            }
        };
        this.preparedStmtOfDelete = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                // Unconditional delete of every row in company.
                final String _query = "DELETE FROM company";
                return _query;
            }
        };
    }

    @Override
    public void insert(Company company) {
        db.beginTransaction();
        try {
            insertionAdapterOfCompany.insert(company);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void insertAll(List<Company> companyList) {
        db.beginTransaction();
        try {
            // Each Company in the list is bound and executed in turn on one reused statement.
            // Because they all run in a single transaction, an exception on any element rolls back
            // the rows already written. An empty list writes nothing and still commits.
            insertionAdapterOfCompanyList.insert(companyList);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void update(Company company) {
        db.beginTransaction();
        try {
            // Returns normally even when no row has this companyId.
            updateAdapterOfCompany.handle(company);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void delete() {
        // Acquired before the transaction and released after endTransaction in the finally block,
        // so the shared statement is handed back even if the delete fails.
        final SupportSQLiteStatement _stmt = preparedStmtOfDelete.acquire();
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            preparedStmtOfDelete.release(_stmt);
        }
    }

    @Override
    public List<Company> queryAll() {
        final String _sql = "SELECT*FROM company";
        // Zero bind arguments; the pooled query object is released in the finally block after the
        // cursor closes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = db.query(_statement);
        try {
            // Column positions are looked up by name once, before the loop. A missing column
            // throws IllegalArgumentException instead of reading the wrong field.
            final int _cursorIndexOfAbortDate = _cursor.getColumnIndexOrThrow("abortDate");
            final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
            final int _cursorIndexOfIdle = _cursor.getColumnIndexOrThrow("isIdle");
            final int _cursorIndexOfLogo = _cursor.getColumnIndexOrThrow("logo");
            final int _cursorIndexOfDomain = _cursor.getColumnIndexOrThrow("domain");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            // Presized to the row count; an empty table yields an empty list, never null.
            final List<Company> _result = new ArrayList<Company>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row once and
            // returns false after the last.
            while(_cursor.moveToNext()) {
                final Company _item;
                final Long _tmpAbortDate;
                // getLong returns a primitive and cannot express NULL, so the isNull check keeps a
                // missing abortDate as a null Long.
                if (_cursor.isNull(_cursorIndexOfAbortDate)) {
                    _tmpAbortDate = null;
                } else {
                    _tmpAbortDate = _cursor.getLong(_cursorIndexOfAbortDate);
                }
                final String _tmpCompanyId;
                _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
                final boolean _tmpIdle;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIdle);
                // Any nonzero integer maps to true: for example, 1 gives true and 0 gives false.
                _tmpIdle = _tmp != 0;
                final String _tmpLogo;
                _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
                final String _tmpDomain;
                _tmpDomain = _cursor.getString(_cursorIndexOfDomain);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                // Arguments are passed in column order: abortDate, companyId, isIdle, logo,
                // domain, name.
                _item = new Company(_tmpAbortDate,_tmpCompanyId,_tmpIdle,_tmpLogo,_tmpDomain,_tmpName);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
