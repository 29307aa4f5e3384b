/*
 * Concrete Room database behind WANDatabase. It supplies the open helper whose delegate creates,
 * drops and validates the Edition and Publication tables and forwards create, open and
 * destructive-migration events to the builder's callbacks. Each open compares the on-disk columns
 * with those the entities expect and fails with both descriptions on any mismatch. It also
 * registers both tables for change tracking, empties them together in clearAllTables, and lazily
 * builds one shared WANDao.
 */
package com.veldatra.wan.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WANDatabase_Impl extends WANDatabase {
  // Volatile so the double-checked creation in wanDao publishes a fully built DAO to other
  // threads.
  private volatile WANDao _wANDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate receives schema version 1 and, with the two hash strings passed after it, lets
    // RoomOpenHelper decide whether the file needs creating, migrating or only checking.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types follow the Java fields: primitives and booleans become NOT NULL INTEGER or
        // REAL, while objects, including the converted enum, become nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Edition` (`editionID` TEXT NOT NULL, `name` TEXT, `version` INTEGER NOT NULL, `coverURL` TEXT, `description` TEXT, `hasInserts` INTEGER NOT NULL, `isSpecialEdition` INTEGER NOT NULL, `isSubscriptionContent` INTEGER NOT NULL, `isFree` INTEGER NOT NULL, `pageCount` INTEGER NOT NULL, `fileSize` REAL NOT NULL, `iapAndroidID` TEXT, `publicationDate` TEXT, `releaseDate` TEXT, `editionState` TEXT, `downloadDate` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `publicationCode` TEXT, `publicationName` TEXT, PRIMARY KEY(`editionID`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Publication` (`publicationCode` TEXT NOT NULL, `name` TEXT, `type` TEXT, `sectionName` TEXT, `sectionMode` TEXT, `phone` TEXT, `email` TEXT, `webURL` TEXT, `logoURL` TEXT, `copyright` TEXT, `isAvailable` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL, `receiveNotification` INTEGER NOT NULL, `autoDownload` INTEGER NOT NULL, PRIMARY KEY(`publicationCode`))");
        // Records the schema hash in the master table so a later open can detect that the file no
        // longer matches the entities.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cca3e5ff263f5a5d9a07f83670feb41d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used on destructive migration; after both tables are dropped the registered callbacks
        // are told, and the tables are then recreated.
        _db.execSQL("DROP TABLE IF EXISTS `Edition`");
        _db.execSQL("DROP TABLE IF EXISTS `Publication`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables on a new file, which is when the callback added in
        // WANDatabase gets its onCreate.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and the invalidation tracker set up before user callbacks run, so
        // queries and Flowable streams work from the first callback.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops Room's full-text sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected column set for Edition, each entry giving name, SQL type, not-null
        // flag and primary-key position (1 for editionID, 0 for the rest), then compares it with
        // what TableInfo.read finds on disk.
        final HashMap<String, TableInfo.Column> _columnsEdition = new HashMap<String, TableInfo.Column>(19);
        _columnsEdition.put("editionID", new TableInfo.Column("editionID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEdition.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEdition.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEdition.put("coverURL", new TableInfo.Column("coverURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEdition.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEdition.put("hasInserts", new TableInfo.Column("hasInserts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEdition.put("isSpecialEdition", new TableInfo.Column("isSpecialEdition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEdition.put("isSubscriptionContent", new TableInfo.Column("isSubscriptionContent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEdition.put("isFree", new TableInfo.Column("isFree", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEdition.put("pageCount", new TableInfo.Column("pageCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEdition.put("fileSize", new TableInfo.Column("fileSize", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEdition.put("iapAndroidID", new TableInfo.Column("iapAndroidID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEdition.put("publicationDate", new TableInfo.Column("publicationDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEdition.put("releaseDate", new TableInfo.Column("releaseDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEdition.put("editionState", new TableInfo.Column("editionState", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEdition.put("downloadDate", new TableInfo.Column("downloadDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEdition.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEdition.put("publicationCode", new TableInfo.Column("publicationCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEdition.put("publicationName", new TableInfo.Column("publicationName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEdition = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEdition = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEdition = new TableInfo("Edition", _columnsEdition, _foreignKeysEdition, _indicesEdition);
        final TableInfo _existingEdition = TableInfo.read(_db, "Edition");
        // Any difference in columns, types, nullability, keys, foreign keys or indices fails the
        // open with both descriptions in the message, so a changed entity needs a new version or
        // migration.
        if (!_infoEdition.equals(_existingEdition)) {
          return new RoomOpenHelper.ValidationResult(false, "Edition(com.veldatra.wan.database.Edition).\n"
                  + " Expected:\n" + _infoEdition + "\n"
                  + " Found:\n" + _existingEdition);
        }
        // Same check for Publication, with publicationCode as the sole primary key column.
        final HashMap<String, TableInfo.Column> _columnsPublication = new HashMap<String, TableInfo.Column>(14);
        _columnsPublication.put("publicationCode", new TableInfo.Column("publicationCode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPublication.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPublication.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPublication.put("sectionName", new TableInfo.Column("sectionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPublication.put("sectionMode", new TableInfo.Column("sectionMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPublication.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPublication.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPublication.put("webURL", new TableInfo.Column("webURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPublication.put("logoURL", new TableInfo.Column("logoURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPublication.put("copyright", new TableInfo.Column("copyright", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPublication.put("isAvailable", new TableInfo.Column("isAvailable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPublication.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPublication.put("receiveNotification", new TableInfo.Column("receiveNotification", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPublication.put("autoDownload", new TableInfo.Column("autoDownload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPublication = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPublication = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPublication = new TableInfo("Publication", _columnsPublication, _foreignKeysPublication, _indicesPublication);
        final TableInfo _existingPublication = TableInfo.read(_db, "Publication");
        if (!_infoPublication.equals(_existingPublication)) {
          return new RoomOpenHelper.ValidationResult(false, "Publication(com.veldatra.wan.database.Publication).\n"
                  + " Expected:\n" + _infoPublication + "\n"
                  + " Found:\n" + _existingPublication);
        }
        // Both tables matched, so the open succeeds.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "cca3e5ff263f5a5d9a07f83670feb41d", "f3fd636b8e903564599d05145b649b7f");
    // Passes the database name and the callback to whichever open-helper factory the builder
    // configured, which opens the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views, so only Edition and Publication are watched; a write to either
    // makes Room re-run queries that read it, including the Flowable streams in WANDao.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Edition","Publication");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls on the main thread, since the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so one table is emptied only if the other is too.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Edition`");
      _db.execSQL("DELETE FROM `Publication`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, whether or not it succeeded; the full checkpoint writes
      // the log back into the main file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so it is skipped when this call is nested in an
      // outer transaction that is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Tells Room which converter classes the DAO relies on, so provided converter instances can be
    // matched to it.
    _typeConvertersMap.put(WANDao.class, WANDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations exist, so any version change relies on the destructive fallback set in
    // WANDatabase.
    return Arrays.asList();
  }

  @Override
  public WANDao wanDao() {
    // Double-checked creation: the fast path skips locking once the DAO exists, and the second
    // null check under the lock stops two threads from each building one.
    if (_wANDao != null) {
      return _wANDao;
    } else {
      synchronized(this) {
        if(_wANDao == null) {
          _wANDao = new WANDao_Impl(this);
        }
        return _wANDao;
      }
    }
  }
}
