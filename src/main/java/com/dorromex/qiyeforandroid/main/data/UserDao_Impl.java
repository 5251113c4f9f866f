/*
 * Stores and loads User records, each with an optional BusinessCard, in one flat `user` table
 * through a Room RoomDatabase. Writes go through two adapters and two reusable shared statements.
 * The adapters bind every User and card field to positional placeholders: one inserts with INSERT
 * OR REPLACE, the other updates the row keyed on userId. The shared statements either rewrite the
 * token on all rows or empty the table. Every write method opens a transaction on the database
 * passed to the constructor, which all members share. queryAll reads the table back, rebuilds the
 * nested card from the flattened columns and returns at most one User.
 */
package com.dorromex.qiyeforandroid.main.data;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.dorromex.qiyeforandroid.main.modle.BusinessCard;
import com.dorromex.qiyeforandroid.main.modle.User;

import java.util.List;

/**
 * Every card field lives in a column of the same row as its User, so a User and its card are
 * written and read together. The card's phone, userId, userName and userPic use the prefixed
 * columns cardPhone, cardUserId, cardUserName and cardUserPic, which keeps them apart from the
 * User's own columns of those names.
 */
public class UserDao_Impl implements UserDao {
  /**
   * Database that owns the connection; every adapter and shared statement is built on it, and
   * every method opens its transaction or query on it.
   */
  private final RoomDatabase __db;

  /**
   * Adapter used by insert and insertAll; it supplies the INSERT OR REPLACE text and binds one
   * User per execution.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUser;

  /**
   * Adapter used by upData; its bind fills the 31 SET placeholders and then the WHERE key at
   * position 32.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUser;

  /**
   * Reusable statement behind update(String); it is acquired before binding and released once the
   * call is over.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  /**
   * Reusable statement behind deleteAll, acquired and released the same way as the token update.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Builds the two entity adapters and the two shared statements on the given database; no query
   * runs here.
   */
  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes SQLite delete any existing row that conflicts on a unique or
        // primary-key constraint and insert this one instead, so saving a User with an existing
        // key overwrites it rather than failing. The 31 placeholders follow the column list, and
        // the bind below must use the same order, so adding a column means changing both.
        return "INSERT OR REPLACE INTO `user`(`token`,`userId`,`account`,`userName`,`phone`,`userPic`,`hasPwd`,`address`,`cardId`,`email`,`firmName`,`firmPost`,`cityName`,`isFollowed`,`cardPhone`,`serviceDesc`,`cardUserId`,`qq`,`cardUserName`,`cardUserPic`,`isDefault`,`cardTemp`,`provinceCode`,`provinceName`,`cityCode`,`countyCode`,`countyName`,`followNum`,`fansNum`,`weixinNo`,`weixinQr`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // Each nullable String is bound as SQL NULL when absent; bindString is only reached with a
        // non-null value.
        if (value.getToken() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getToken());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getAccount() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAccount());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserName());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPhone());
        }
        if (value.getUserPic() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserPic());
        }
        final int _tmp;
        // hasPwd is stored as an integer: true becomes 1 and false becomes 0, and queryAll reads
        // any nonzero value back as true.
        _tmp = value.getHasPwd() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final BusinessCard _tmpCard = value.getCard();
        // Card fields fill positions 8 to 31 in the order of the column list, starting with
        // address.
        if (_tmpCard != null) {
          if (_tmpCard.getAddress() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpCard.getAddress());
          }
          if (_tmpCard.getCardId() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpCard.getCardId());
          }
          if (_tmpCard.getEmail() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpCard.getEmail());
          }
          if (_tmpCard.getFirmName() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpCard.getFirmName());
          }
          if (_tmpCard.getFirmPost() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpCard.getFirmPost());
          }
          if (_tmpCard.getCityName() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpCard.getCityName());
          }
          // isFollowed is a nullable number, so NULL stays distinct from 0; a non-null value is
          // bound as a long.
          if (_tmpCard.isFollowed() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindLong(14, _tmpCard.isFollowed());
          }
          if (_tmpCard.getPhone() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpCard.getPhone());
          }
          if (_tmpCard.getServiceDesc() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpCard.getServiceDesc());
          }
          if (_tmpCard.getUserId() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpCard.getUserId());
          }
          if (_tmpCard.getQq() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpCard.getQq());
          }
          if (_tmpCard.getUserName() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpCard.getUserName());
          }
          if (_tmpCard.getUserPic() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpCard.getUserPic());
          }
          // isDefault is bound with no null check, so a present card always writes a non-NULL
          // value here. queryAll drops the card only when every card column is NULL. A saved card
          // whose other fields are all null therefore still comes back as a card, with isDefault 0
          // if it was saved as 0.
          stmt.bindLong(21, _tmpCard.isDefault());
          if (_tmpCard.getCardTemp() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpCard.getCardTemp());
          }
          if (_tmpCard.getProvinceCode() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpCard.getProvinceCode());
          }
          if (_tmpCard.getProvinceName() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpCard.getProvinceName());
          }
          if (_tmpCard.getCityCode() == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpCard.getCityCode());
          }
          if (_tmpCard.getCountyCode() == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmpCard.getCountyCode());
          }
          if (_tmpCard.getCountyName() == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpCard.getCountyName());
          }
          if (_tmpCard.getFollowNum() == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmpCard.getFollowNum());
          }
          if (_tmpCard.getFansNum() == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindString(29, _tmpCard.getFansNum());
          }
          if (_tmpCard.getWeixinNo() == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, _tmpCard.getWeixinNo());
          }
          if (_tmpCard.getWeixinQr() == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindString(31, _tmpCard.getWeixinQr());
          }
        } else {
          // Without a card, all 24 card positions are bound as NULL, which is the exact pattern
          // queryAll reads back as a null card.
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
        }
      }
    };
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint violation abort this statement and throw, so upData
        // never marks its transaction successful and the change is rolled back. The row is matched
        // by the userId bound at position 32, while position 2 sets userId to the same value, so
        // the key stays as it was. A User with no userId binds NULL at 32, and `userId = NULL` is
        // never true in SQL, so no row changes.
        return "UPDATE OR ABORT `user` SET `token` = ?,`userId` = ?,`account` = ?,`userName` = ?,`phone` = ?,`userPic` = ?,`hasPwd` = ?,`address` = ?,`cardId` = ?,`email` = ?,`firmName` = ?,`firmPost` = ?,`cityName` = ?,`isFollowed` = ?,`cardPhone` = ?,`serviceDesc` = ?,`cardUserId` = ?,`qq` = ?,`cardUserName` = ?,`cardUserPic` = ?,`isDefault` = ?,`cardTemp` = ?,`provinceCode` = ?,`provinceName` = ?,`cityCode` = ?,`countyCode` = ?,`countyName` = ?,`followNum` = ?,`fansNum` = ?,`weixinNo` = ?,`weixinQr` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // Positions 1 to 31 are bound exactly as in the insert adapter; the two bind methods must
        // be changed together when columns change.
        if (value.getToken() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getToken());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getAccount() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAccount());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserName());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPhone());
        }
        if (value.getUserPic() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserPic());
        }
        final int _tmp;
        _tmp = value.getHasPwd() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final BusinessCard _tmpCard = value.getCard();
        if (_tmpCard != null) {
          if (_tmpCard.getAddress() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpCard.getAddress());
          }
          if (_tmpCard.getCardId() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpCard.getCardId());
          }
          if (_tmpCard.getEmail() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpCard.getEmail());
          }
          if (_tmpCard.getFirmName() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpCard.getFirmName());
          }
          if (_tmpCard.getFirmPost() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpCard.getFirmPost());
          }
          if (_tmpCard.getCityName() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpCard.getCityName());
          }
          if (_tmpCard.isFollowed() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindLong(14, _tmpCard.isFollowed());
          }
          if (_tmpCard.getPhone() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpCard.getPhone());
          }
          if (_tmpCard.getServiceDesc() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpCard.getServiceDesc());
          }
          if (_tmpCard.getUserId() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpCard.getUserId());
          }
          if (_tmpCard.getQq() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpCard.getQq());
          }
          if (_tmpCard.getUserName() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpCard.getUserName());
          }
          if (_tmpCard.getUserPic() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpCard.getUserPic());
          }
          // As in the insert adapter, isDefault is always non-NULL when a card is present.
          stmt.bindLong(21, _tmpCard.isDefault());
          if (_tmpCard.getCardTemp() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpCard.getCardTemp());
          }
          if (_tmpCard.getProvinceCode() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpCard.getProvinceCode());
          }
          if (_tmpCard.getProvinceName() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpCard.getProvinceName());
          }
          if (_tmpCard.getCityCode() == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpCard.getCityCode());
          }
          if (_tmpCard.getCountyCode() == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmpCard.getCountyCode());
          }
          if (_tmpCard.getCountyName() == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpCard.getCountyName());
          }
          if (_tmpCard.getFollowNum() == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmpCard.getFollowNum());
          }
          if (_tmpCard.getFansNum() == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindString(29, _tmpCard.getFansNum());
          }
          if (_tmpCard.getWeixinNo() == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, _tmpCard.getWeixinNo());
          }
          if (_tmpCard.getWeixinQr() == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindString(31, _tmpCard.getWeixinQr());
          }
        } else {
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
        }
        // The WHERE key is bound last, from the User's own userId rather than from the card's
        // userId at position 17.
        if (value.getUserId() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getUserId());
        }
      }
    };
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so the bound token is written to every row of the table; an
        // empty table is left unchanged.
        final String _query = "UPDATE user SET token=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row; the statement has no placeholders, so deleteAll binds nothing before
        // running it.
        final String _query = "DELETE FROM user";
        return _query;
      }
    };
  }

  @Override
  public void insert(final User user) {
    // The single-row insert runs in a transaction. If the adapter throws, setTransactionSuccessful
    // is skipped and endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<User> users) {
    __db.beginTransaction();
    try {
      // All users are inserted with one statement inside one transaction, so a failure on any
      // element rolls back the whole list. An empty list runs no insert.
      __insertionAdapterOfUser.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upData(final User user) {
    __db.beginTransaction();
    try {
      // handle binds the User and runs the UPDATE. The affected-row count it returns is not passed
      // on, and a User whose userId matches no row changes nothing.
      __updateAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final String token) {
    // The shared statement is acquired before the transaction starts. It is released in the
    // finally block after endTransaction, so it goes back to its owner even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    __db.beginTransaction();
    try {
      // Position 1 is the only placeholder; a null token writes NULL into the token column of
      // every row.
      int _argIndex = 1;
      if (token == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, token);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    // Same acquire, transaction and release order as update(String), with no binding because the
    // DELETE has no placeholders.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public User queryAll() {
    // There is no ORDER BY, so when the table holds several rows, the User returned is built from
    // whichever row the cursor yields first.
    final String _sql = "SELECT*FROM user";
    // The 0 is the argument count, matching a query with no placeholders; the pooled query is
    // released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before any row is read. getColumnIndexOrThrow
      // throws IllegalArgumentException if a column is missing, and the finally block still closes
      // the cursor.
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfUserPic = _cursor.getColumnIndexOrThrow("userPic");
      final int _cursorIndexOfHasPwd = _cursor.getColumnIndexOrThrow("hasPwd");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfCardId = _cursor.getColumnIndexOrThrow("cardId");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfFirmName = _cursor.getColumnIndexOrThrow("firmName");
      final int _cursorIndexOfFirmPost = _cursor.getColumnIndexOrThrow("firmPost");
      final int _cursorIndexOfCityName = _cursor.getColumnIndexOrThrow("cityName");
      final int _cursorIndexOfIsFollowed = _cursor.getColumnIndexOrThrow("isFollowed");
      final int _cursorIndexOfPhone_1 = _cursor.getColumnIndexOrThrow("cardPhone");
      final int _cursorIndexOfServiceDesc = _cursor.getColumnIndexOrThrow("serviceDesc");
      final int _cursorIndexOfUserId_1 = _cursor.getColumnIndexOrThrow("cardUserId");
      final int _cursorIndexOfQq = _cursor.getColumnIndexOrThrow("qq");
      final int _cursorIndexOfUserName_1 = _cursor.getColumnIndexOrThrow("cardUserName");
      final int _cursorIndexOfUserPic_1 = _cursor.getColumnIndexOrThrow("cardUserPic");
      final int _cursorIndexOfIsDefault = _cursor.getColumnIndexOrThrow("isDefault");
      final int _cursorIndexOfCardTemp = _cursor.getColumnIndexOrThrow("cardTemp");
      final int _cursorIndexOfProvinceCode = _cursor.getColumnIndexOrThrow("provinceCode");
      final int _cursorIndexOfProvinceName = _cursor.getColumnIndexOrThrow("provinceName");
      final int _cursorIndexOfCityCode = _cursor.getColumnIndexOrThrow("cityCode");
      final int _cursorIndexOfCountyCode = _cursor.getColumnIndexOrThrow("countyCode");
      final int _cursorIndexOfCountyName = _cursor.getColumnIndexOrThrow("countyName");
      final int _cursorIndexOfFollowNum = _cursor.getColumnIndexOrThrow("followNum");
      final int _cursorIndexOfFansNum = _cursor.getColumnIndexOrThrow("fansNum");
      final int _cursorIndexOfWeixinNo = _cursor.getColumnIndexOrThrow("weixinNo");
      final int _cursorIndexOfWeixinQr = _cursor.getColumnIndexOrThrow("weixinQr");
      final User _result;
      // Only the first row is turned into a User; an empty table gives null.
      if(_cursor.moveToFirst()) {
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpAccount;
        _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        final String _tmpUserPic;
        _tmpUserPic = _cursor.getString(_cursorIndexOfUserPic);
        final boolean _tmpHasPwd;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasPwd);
        // Example: a stored hasPwd of 1 or 2 gives true, and 0 gives false.
        _tmpHasPwd = _tmp != 0;
        final BusinessCard _tmpCard;
        // The card is rebuilt only if at least one of its 24 columns is non-NULL. A row saved with
        // a null card has NULL in all of them and yields a User whose card is null. A row saved
        // with a card always has isDefault set, so it yields a BusinessCard even if every other
        // card field is NULL.
        if (((_cursor.isNull(_cursorIndexOfAddress)) && (_cursor.isNull(_cursorIndexOfCardId)) && (_cursor.isNull(_cursorIndexOfEmail)) && (_cursor.isNull(_cursorIndexOfFirmName)) && (_cursor.isNull(_cursorIndexOfFirmPost)) && (_cursor.isNull(_cursorIndexOfCityName)) && (_cursor.isNull(_cursorIndexOfIsFollowed)) && (_cursor.isNull(_cursorIndexOfPhone_1)) && (_cursor.isNull(_cursorIndexOfServiceDesc)) && (_cursor.isNull(_cursorIndexOfUserId_1)) && (_cursor.isNull(_cursorIndexOfQq)) && (_cursor.isNull(_cursorIndexOfUserName_1)) && (_cursor.isNull(_cursorIndexOfUserPic_1)) && (_cursor.isNull(_cursorIndexOfIsDefault)) && (_cursor.isNull(_cursorIndexOfCardTemp)) && (_cursor.isNull(_cursorIndexOfProvinceCode)) && (_cursor.isNull(_cursorIndexOfProvinceName)) && (_cursor.isNull(_cursorIndexOfCityCode)) && (_cursor.isNull(_cursorIndexOfCountyCode)) && (_cursor.isNull(_cursorIndexOfCountyName)) && (_cursor.isNull(_cursorIndexOfFollowNum)) && (_cursor.isNull(_cursorIndexOfFansNum)) && (_cursor.isNull(_cursorIndexOfWeixinNo)) && (_cursor.isNull(_cursorIndexOfWeixinQr)))) {
          _tmpCard = null;
        } else {
          final String _tmpAddress;
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
          final String _tmpCardId;
          _tmpCardId = _cursor.getString(_cursorIndexOfCardId);
          final String _tmpEmail;
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
          final String _tmpFirmName;
          _tmpFirmName = _cursor.getString(_cursorIndexOfFirmName);
          final String _tmpFirmPost;
          _tmpFirmPost = _cursor.getString(_cursorIndexOfFirmPost);
          final String _tmpCityName;
          _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
          final Integer _tmpIsFollowed;
          // isFollowed keeps NULL as null instead of reading it as 0, mirroring how it was bound.
          if (_cursor.isNull(_cursorIndexOfIsFollowed)) {
            _tmpIsFollowed = null;
          } else {
            _tmpIsFollowed = _cursor.getInt(_cursorIndexOfIsFollowed);
          }
          final String _tmpPhone_1;
          _tmpPhone_1 = _cursor.getString(_cursorIndexOfPhone_1);
          final String _tmpServiceDesc;
          _tmpServiceDesc = _cursor.getString(_cursorIndexOfServiceDesc);
          final String _tmpUserId_1;
          _tmpUserId_1 = _cursor.getString(_cursorIndexOfUserId_1);
          final String _tmpQq;
          _tmpQq = _cursor.getString(_cursorIndexOfQq);
          final String _tmpUserName_1;
          _tmpUserName_1 = _cursor.getString(_cursorIndexOfUserName_1);
          final String _tmpUserPic_1;
          _tmpUserPic_1 = _cursor.getString(_cursorIndexOfUserPic_1);
          final int _tmpIsDefault;
          // isDefault is read as a plain int with no null check, matching the non-null value
          // always written with a card.
          _tmpIsDefault = _cursor.getInt(_cursorIndexOfIsDefault);
          final String _tmpCardTemp;
          _tmpCardTemp = _cursor.getString(_cursorIndexOfCardTemp);
          final String _tmpProvinceCode;
          _tmpProvinceCode = _cursor.getString(_cursorIndexOfProvinceCode);
          final String _tmpProvinceName;
          _tmpProvinceName = _cursor.getString(_cursorIndexOfProvinceName);
          final String _tmpCityCode;
          _tmpCityCode = _cursor.getString(_cursorIndexOfCityCode);
          final String _tmpCountyCode;
          _tmpCountyCode = _cursor.getString(_cursorIndexOfCountyCode);
          final String _tmpCountyName;
          _tmpCountyName = _cursor.getString(_cursorIndexOfCountyName);
          final String _tmpFollowNum;
          _tmpFollowNum = _cursor.getString(_cursorIndexOfFollowNum);
          final String _tmpFansNum;
          _tmpFansNum = _cursor.getString(_cursorIndexOfFansNum);
          final String _tmpWeixinNo;
          _tmpWeixinNo = _cursor.getString(_cursorIndexOfWeixinNo);
          final String _tmpWeixinQr;
          _tmpWeixinQr = _cursor.getString(_cursorIndexOfWeixinQr);
          // Constructor arguments follow the order of the card columns, with the prefixed columns
          // supplying the card's phone, userId, userName and userPic.
          _tmpCard = new BusinessCard(_tmpAddress,_tmpCardId,_tmpEmail,_tmpFirmName,_tmpFirmPost,_tmpCityName,_tmpIsFollowed,_tmpPhone_1,_tmpServiceDesc,_tmpUserId_1,_tmpQq,_tmpUserName_1,_tmpUserPic_1,_tmpIsDefault,_tmpCardTemp,_tmpProvinceCode,_tmpProvinceName,_tmpCityCode,_tmpCountyCode,_tmpCountyName,_tmpFollowNum,_tmpFansNum,_tmpWeixinNo,_tmpWeixinQr);
        }
        // The card, possibly null, becomes the last argument of the User.
        _result = new User(_tmpToken,_tmpUserId,_tmpAccount,_tmpUserName,_tmpPhone,_tmpUserPic,_tmpHasPwd,_tmpCard);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released on every exit, including when a column
      // lookup or a read throws.
      _cursor.close();
      _statement.release();
    }
  }
}
