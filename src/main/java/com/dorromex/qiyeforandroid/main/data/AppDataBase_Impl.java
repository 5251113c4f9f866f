/*
 * Builds the Room database for seven tables: messageType, user, company, systemMessage,
 * FollowData, article and KeyValue. createOpenHelper wraps a RoomOpenHelper whose delegate
 * creates, drops and checks that schema at version 2, then hands the callback to the configured
 * SQLite helper factory. When the database opens, the delegate stores it and starts the
 * invalidation tracker, whose table list must name the same seven tables as the CREATE, DROP and
 * DELETE statements. clearAllTables empties every table in one transaction and then compacts the
 * file. Each DAO accessor builds its DAO lazily, once per database instance, locking on this
 * object.
 */
package com.dorromex.qiyeforandroid.main.data;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AppDataBase_Impl extends AppDataBase {
  /**
   * Each DAO field starts null and is set at most once inside a synchronized block; volatile lets
   * the unlocked fast path in the accessors see a DAO that another thread has fully built.
   */
  private volatile MessageTypeDao _messageTypeDao;

  private volatile UserDao _userDao;

  private volatile ArticleDao _articleDao;

  private volatile CompanyDao _companyDao;

  private volatile SystemMessageDao _systemMessageDao;

  private volatile FollowBaseDao _followBaseDao;

  private volatile KeyValueDao _keyValueDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 is the schema version: RoomOpenHelper compares it with the file's stored version to
    // choose between createAllTables, the registered migrations or a destructive rebuild. The
    // first string after the delegate is the identity hash and must equal the value inserted into
    // room_master_table in createAllTables; the second is the legacy hash. If the stored hash
    // matches neither, Room refuses to open the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each column's type and NOT NULL flag here must match the TableInfo built for the same
        // table in validateMigration; for example unRead is INTEGER NOT NULL here and notNull true
        // there, so changing only one side makes every migrated database fail validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `messageType` (`id` TEXT NOT NULL, `msgType` TEXT NOT NULL, `title` TEXT NOT NULL, `companyId` TEXT, `typeIcon` INTEGER NOT NULL, `unRead` INTEGER NOT NULL, `time` INTEGER NOT NULL, `description` TEXT, `isDelete` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // userId is the primary key, and only userId and hasPwd are NOT NULL; isFollowed and
        // isDefault are nullable INTEGERs, so rows may hold NULL in them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`token` TEXT, `userId` TEXT NOT NULL, `account` TEXT, `userName` TEXT, `phone` TEXT, `userPic` TEXT, `hasPwd` INTEGER NOT NULL, `address` TEXT, `cardId` TEXT, `email` TEXT, `firmName` TEXT, `firmPost` TEXT, `cityName` TEXT, `isFollowed` INTEGER, `cardPhone` TEXT, `serviceDesc` TEXT, `cardUserId` TEXT, `qq` TEXT, `cardUserName` TEXT, `cardUserPic` TEXT, `isDefault` INTEGER, `cardTemp` TEXT, `provinceCode` TEXT, `provinceName` TEXT, `cityCode` TEXT, `countyCode` TEXT, `countyName` TEXT, `followNum` TEXT, `fansNum` TEXT, `weixinNo` TEXT, `weixinQr` TEXT, PRIMARY KEY(`userId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `company` (`abortDate` INTEGER, `companyId` TEXT NOT NULL, `isIdle` INTEGER NOT NULL, `logo` TEXT, `domain` TEXT, `name` TEXT, PRIMARY KEY(`companyId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `systemMessage` (`id` TEXT NOT NULL, `isRead` INTEGER NOT NULL, `bigTitle` TEXT NOT NULL, `createDate` INTEGER NOT NULL, `description` TEXT NOT NULL, `updateDate` INTEGER NOT NULL, `pic` TEXT, PRIMARY KEY(`id`))");
        // FollowData is the exact name used by the tracker, the DROP and the DELETE statements and
        // validateMigration, so a rename has to be made in all of them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FollowData` (`followId` TEXT NOT NULL, `userId` TEXT, `companyId` TEXT, `userPic` TEXT, `userName` TEXT, `logo` TEXT, `createDate` INTEGER, `companyName` TEXT, PRIMARY KEY(`followId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `article` (`id` TEXT NOT NULL, `time` TEXT NOT NULL, `articleContent` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `KeyValue` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, `version` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        // room_master_table keeps a single row with id 42; INSERT OR REPLACE overwrites that row
        // instead of adding a second one when the tables are recreated. dropAllTables leaves this
        // table in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"dd9b909e88f15aba0392a89baf1e5e2c\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `messageType`");
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `company`");
        _db.execSQL("DROP TABLE IF EXISTS `systemMessage`");
        _db.execSQL("DROP TABLE IF EXISTS `FollowData`");
        _db.execSQL("DROP TABLE IF EXISTS `article`");
        _db.execSQL("DROP TABLE IF EXISTS `KeyValue`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsMessageType = new HashMap<String, TableInfo.Column>(9);
        // Position 1 marks id as the first and only primary-key column, matching PRIMARY KEY(`id`)
        // in createAllTables.
        _columnsMessageType.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsMessageType.put("msgType", new TableInfo.Column("msgType", "TEXT", true, 0));
        _columnsMessageType.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        // companyId and description are the only nullable columns of messageType, matching the
        // CREATE statement where they lack NOT NULL.
        _columnsMessageType.put("companyId", new TableInfo.Column("companyId", "TEXT", false, 0));
        _columnsMessageType.put("typeIcon", new TableInfo.Column("typeIcon", "INTEGER", true, 0));
        _columnsMessageType.put("unRead", new TableInfo.Column("unRead", "INTEGER", true, 0));
        _columnsMessageType.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsMessageType.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsMessageType.put("isDelete", new TableInfo.Column("isDelete", "INTEGER", true, 0));
        // Empty sets record that messageType is expected to have no foreign keys or indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageType = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageType = new TableInfo("messageType", _columnsMessageType, _foreignKeysMessageType, _indicesMessageType);
        final TableInfo _existingMessageType = TableInfo.read(_db, "messageType");
        // equals compares table name, columns and foreign keys, so a missing column, a changed
        // type, a flipped NOT NULL or a moved primary key all fail here.
        if (! _infoMessageType.equals(_existingMessageType)) {
          throw new IllegalStateException("Migration didn't properly handle messageType(com.dorromex.qiyeforandroid.main.modle.MessageType).\n"
                  + " Expected:\n" + _infoMessageType + "\n"
                  + " Found:\n" + _existingMessageType);
        }
        // Sized for the 31 columns of user; every column except userId and hasPwd is expected to
        // be nullable.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(31);
        _columnsUser.put("token", new TableInfo.Column("token", "TEXT", false, 0));
        _columnsUser.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
        _columnsUser.put("account", new TableInfo.Column("account", "TEXT", false, 0));
        _columnsUser.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsUser.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsUser.put("userPic", new TableInfo.Column("userPic", "TEXT", false, 0));
        _columnsUser.put("hasPwd", new TableInfo.Column("hasPwd", "INTEGER", true, 0));
        _columnsUser.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        _columnsUser.put("cardId", new TableInfo.Column("cardId", "TEXT", false, 0));
        _columnsUser.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsUser.put("firmName", new TableInfo.Column("firmName", "TEXT", false, 0));
        _columnsUser.put("firmPost", new TableInfo.Column("firmPost", "TEXT", false, 0));
        _columnsUser.put("cityName", new TableInfo.Column("cityName", "TEXT", false, 0));
        _columnsUser.put("isFollowed", new TableInfo.Column("isFollowed", "INTEGER", false, 0));
        _columnsUser.put("cardPhone", new TableInfo.Column("cardPhone", "TEXT", false, 0));
        _columnsUser.put("serviceDesc", new TableInfo.Column("serviceDesc", "TEXT", false, 0));
        _columnsUser.put("cardUserId", new TableInfo.Column("cardUserId", "TEXT", false, 0));
        _columnsUser.put("qq", new TableInfo.Column("qq", "TEXT", false, 0));
        _columnsUser.put("cardUserName", new TableInfo.Column("cardUserName", "TEXT", false, 0));
        _columnsUser.put("cardUserPic", new TableInfo.Column("cardUserPic", "TEXT", false, 0));
        _columnsUser.put("isDefault", new TableInfo.Column("isDefault", "INTEGER", false, 0));
        _columnsUser.put("cardTemp", new TableInfo.Column("cardTemp", "TEXT", false, 0));
        _columnsUser.put("provinceCode", new TableInfo.Column("provinceCode", "TEXT", false, 0));
        _columnsUser.put("provinceName", new TableInfo.Column("provinceName", "TEXT", false, 0));
        _columnsUser.put("cityCode", new TableInfo.Column("cityCode", "TEXT", false, 0));
        _columnsUser.put("countyCode", new TableInfo.Column("countyCode", "TEXT", false, 0));
        _columnsUser.put("countyName", new TableInfo.Column("countyName", "TEXT", false, 0));
        _columnsUser.put("followNum", new TableInfo.Column("followNum", "TEXT", false, 0));
        _columnsUser.put("fansNum", new TableInfo.Column("fansNum", "TEXT", false, 0));
        _columnsUser.put("weixinNo", new TableInfo.Column("weixinNo", "TEXT", false, 0));
        _columnsUser.put("weixinQr", new TableInfo.Column("weixinQr", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        if (! _infoUser.equals(_existingUser)) {
          throw new IllegalStateException("Migration didn't properly handle user(com.dorromex.qiyeforandroid.main.modle.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, TableInfo.Column> _columnsCompany = new HashMap<String, TableInfo.Column>(6);
        // abortDate is expected as a nullable INTEGER while isIdle is NOT NULL, mirroring the
        // company CREATE statement.
        _columnsCompany.put("abortDate", new TableInfo.Column("abortDate", "INTEGER", false, 0));
        _columnsCompany.put("companyId", new TableInfo.Column("companyId", "TEXT", true, 1));
        _columnsCompany.put("isIdle", new TableInfo.Column("isIdle", "INTEGER", true, 0));
        _columnsCompany.put("logo", new TableInfo.Column("logo", "TEXT", false, 0));
        _columnsCompany.put("domain", new TableInfo.Column("domain", "TEXT", false, 0));
        _columnsCompany.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCompany = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCompany = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCompany = new TableInfo("company", _columnsCompany, _foreignKeysCompany, _indicesCompany);
        final TableInfo _existingCompany = TableInfo.read(_db, "company");
        if (! _infoCompany.equals(_existingCompany)) {
          throw new IllegalStateException("Migration didn't properly handle company(com.dorromex.qiyeforandroid.main.modle.Company).\n"
                  + " Expected:\n" + _infoCompany + "\n"
                  + " Found:\n" + _existingCompany);
        }
        // In systemMessage only pic may be NULL; the six other columns are checked as NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsSystemMessage = new HashMap<String, TableInfo.Column>(7);
        _columnsSystemMessage.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsSystemMessage.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0));
        _columnsSystemMessage.put("bigTitle", new TableInfo.Column("bigTitle", "TEXT", true, 0));
        _columnsSystemMessage.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0));
        _columnsSystemMessage.put("description", new TableInfo.Column("description", "TEXT", true, 0));
        _columnsSystemMessage.put("updateDate", new TableInfo.Column("updateDate", "INTEGER", true, 0));
        _columnsSystemMessage.put("pic", new TableInfo.Column("pic", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSystemMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSystemMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSystemMessage = new TableInfo("systemMessage", _columnsSystemMessage, _foreignKeysSystemMessage, _indicesSystemMessage);
        final TableInfo _existingSystemMessage = TableInfo.read(_db, "systemMessage");
        if (! _infoSystemMessage.equals(_existingSystemMessage)) {
          throw new IllegalStateException("Migration didn't properly handle systemMessage(com.dorromex.qiyeforandroid.main.modle.SystemMessage).\n"
                  + " Expected:\n" + _infoSystemMessage + "\n"
                  + " Found:\n" + _existingSystemMessage);
        }
        // Apart from the followId key, every FollowData column is expected nullable, including the
        // INTEGER createDate.
        final HashMap<String, TableInfo.Column> _columnsFollowData = new HashMap<String, TableInfo.Column>(8);
        _columnsFollowData.put("followId", new TableInfo.Column("followId", "TEXT", true, 1));
        _columnsFollowData.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsFollowData.put("companyId", new TableInfo.Column("companyId", "TEXT", false, 0));
        _columnsFollowData.put("userPic", new TableInfo.Column("userPic", "TEXT", false, 0));
        _columnsFollowData.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsFollowData.put("logo", new TableInfo.Column("logo", "TEXT", false, 0));
        _columnsFollowData.put("createDate", new TableInfo.Column("createDate", "INTEGER", false, 0));
        _columnsFollowData.put("companyName", new TableInfo.Column("companyName", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFollowData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFollowData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFollowData = new TableInfo("FollowData", _columnsFollowData, _foreignKeysFollowData, _indicesFollowData);
        final TableInfo _existingFollowData = TableInfo.read(_db, "FollowData");
        if (! _infoFollowData.equals(_existingFollowData)) {
          throw new IllegalStateException("Migration didn't properly handle FollowData(com.dorromex.qiyeforandroid.main.modle.FollowBase).\n"
                  + " Expected:\n" + _infoFollowData + "\n"
                  + " Found:\n" + _existingFollowData);
        }
        final HashMap<String, TableInfo.Column> _columnsArticle = new HashMap<String, TableInfo.Column>(3);
        _columnsArticle.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        // time is TEXT NOT NULL in article, unlike the INTEGER time column of messageType, so the
        // two must not be confused when editing either table.
        _columnsArticle.put("time", new TableInfo.Column("time", "TEXT", true, 0));
        _columnsArticle.put("articleContent", new TableInfo.Column("articleContent", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysArticle = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesArticle = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoArticle = new TableInfo("article", _columnsArticle, _foreignKeysArticle, _indicesArticle);
        final TableInfo _existingArticle = TableInfo.read(_db, "article");
        if (! _infoArticle.equals(_existingArticle)) {
          throw new IllegalStateException("Migration didn't properly handle article(com.dorromex.qiyeforandroid.main.modle.ArticleEntity).\n"
                  + " Expected:\n" + _infoArticle + "\n"
                  + " Found:\n" + _existingArticle);
        }
        final HashMap<String, TableInfo.Column> _columnsKeyValue = new HashMap<String, TableInfo.Column>(5);
        // key is the primary key, so KeyValue holds at most one row per key; all five columns are
        // NOT NULL.
        _columnsKeyValue.put("key", new TableInfo.Column("key", "TEXT", true, 1));
        _columnsKeyValue.put("value", new TableInfo.Column("value", "TEXT", true, 0));
        _columnsKeyValue.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
        _columnsKeyValue.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsKeyValue.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKeyValue = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKeyValue = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKeyValue = new TableInfo("KeyValue", _columnsKeyValue, _foreignKeysKeyValue, _indicesKeyValue);
        final TableInfo _existingKeyValue = TableInfo.read(_db, "KeyValue");
        if (! _infoKeyValue.equals(_existingKeyValue)) {
          throw new IllegalStateException("Migration didn't properly handle KeyValue(com.dorromex.qiyeforandroid.main.modle.KeyValue).\n"
                  + " Expected:\n" + _infoKeyValue + "\n"
                  + " Found:\n" + _existingKeyValue);
        }
      }
    }, "dd9b909e88f15aba0392a89baf1e5e2c", "95b08bcb69b36161c704e2fde8d8d704");
    // Builds the helper configuration from the database name and the callback above; a null name
    // is what Room's in-memory builder passes, and the helper then keeps the database in memory.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the Room builder, so a different SQLite helper implementation can be
    // plugged in without changing this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Table names must match the CREATE TABLE names exactly; a table left out here would not
    // notify observers of queries that read it.
    return new InvalidationTracker(this, "messageType","user","company","systemMessage","FollowData","article","KeyValue");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All seven DELETEs commit together: if one throws, setTransactionSuccessful is skipped and
      // endTransaction rolls back every table.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `messageType`");
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `company`");
      _db.execSQL("DELETE FROM `systemMessage`");
      _db.execSQL("DELETE FROM `FollowData`");
      _db.execSQL("DELETE FROM `article`");
      _db.execSQL("DELETE FROM `KeyValue`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The finally block runs even after a failed delete. The FULL checkpoint copies
      // write-ahead-log pages into the main file, and its cursor is closed at once because only
      // the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open, as when this call is nested in another one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MessageTypeDao messageTypeDao() {
    if (_messageTypeDao != null) {
      return _messageTypeDao;
    } else {
      synchronized(this) {
        if(_messageTypeDao == null) {
          _messageTypeDao = new MessageTypeDao_Impl(this);
        }
        return _messageTypeDao;
      }
    }
  }

  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public ArticleDao articleDao() {
    if (_articleDao != null) {
      return _articleDao;
    } else {
      synchronized(this) {
        if(_articleDao == null) {
          _articleDao = new ArticleDao_Impl(this);
        }
        return _articleDao;
      }
    }
  }

  @Override
  public CompanyDao companyDao() {
    if (_companyDao != null) {
      return _companyDao;
    } else {
      synchronized(this) {
        if(_companyDao == null) {
          _companyDao = new CompanyDao_Impl(this);
        }
        return _companyDao;
      }
    }
  }

  @Override
  public SystemMessageDao systemMessageDao() {
    if (_systemMessageDao != null) {
      return _systemMessageDao;
    } else {
      synchronized(this) {
        if(_systemMessageDao == null) {
          _systemMessageDao = new SystemMessageDao_Impl(this);
        }
        return _systemMessageDao;
      }
    }
  }

  @Override
  public FollowBaseDao followBaseDao() {
    if (_followBaseDao != null) {
      return _followBaseDao;
    } else {
      synchronized(this) {
        if(_followBaseDao == null) {
          _followBaseDao = new FollowBaseDao_Impl(this);
        }
        return _followBaseDao;
      }
    }
  }

  @Override
  public KeyValueDao keyValueDao() {
    if (_keyValueDao != null) {
      return _keyValueDao;
    } else {
      synchronized(this) {
        if(_keyValueDao == null) {
          _keyValueDao = new KeyValueDao_Impl(this);
        }
        return _keyValueDao;
      }
    }
  }
}
