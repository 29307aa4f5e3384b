/*
 * Persists and queries Edition and Publication rows through a Room database, turning each object
 * into bound SQL parameters on the way in and rebuilding objects from cursor rows on the way out.
 * Writes run synchronously on the caller's thread, each inside its own transaction that joins any
 * transaction the caller already holds, using compiled statements that are kept and reused. Reads
 * bind their arguments at once but run only when subscribed: Single results execute once per
 * subscription, while Flowable results rerun whenever the publication table changes. Booleans
 * travel as 0/1 integers and the edition state as text produced and parsed by Converters.
 */
package com.veldatra.wan.database;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Holds one database handle plus ten statement helpers, five entity adapters and five fixed-SQL
 * statements, all created in the constructor and shared by every call on this instance; the read
 * methods build their queries per call instead.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WANDao_Impl implements WANDao {
  // The database that every adapter, shared statement and query here runs against; a
  // beginTransaction on it nests inside one the caller already opened, and only the outermost
  // endTransaction decides commit or rollback.
  private final RoomDatabase __db;

  // Writes whole Edition objects with the INSERT OR IGNORE text below; used by both
  // insert(Edition) and insert(Edition[]), so changing its SQL or bind order affects both paths.
  private final EntityInsertionAdapter<Edition> __insertionAdapterOfEdition;

  // Writes whole Publication objects with INSERT OR IGNORE; only insert(Publication) uses it.
  private final EntityInsertionAdapter<Publication> __insertionAdapterOfPublication;

  // Deletes an Edition by its editionID alone; no other field of the passed object is read.
  private final EntityDeletionOrUpdateAdapter<Edition> __deletionAdapterOfEdition;

  // Rewrites every column of an Edition row located by editionID; used only by update(Edition).
  private final EntityDeletionOrUpdateAdapter<Edition> __updateAdapterOfEdition;

  // Rewrites every column of a Publication row located by publicationCode; shared by
  // update(Publication) and updatePublications.
  private final EntityDeletionOrUpdateAdapter<Publication> __updateAdapterOfPublication;

  // Fixed DELETE with no parameters, run by deleteEdition.
  private final SharedSQLiteStatement __preparedStmtOfDeleteEdition;

  // UPDATE taking one editionID parameter, run by updateState.
  private final SharedSQLiteStatement __preparedStmtOfUpdateState;

  // Parameterless UPDATE that clears the selection flag on every publication, run by
  // flushSelected.
  private final SharedSQLiteStatement __preparedStmtOfFlushSelected;

  // UPDATE taking one publicationCode parameter, run by setSelected.
  private final SharedSQLiteStatement __preparedStmtOfSetSelected;

  // UPDATE taking one state parameter, run by clearDownloading.
  private final SharedSQLiteStatement __preparedStmtOfClearDownloading;

  // Only builds helper objects: Room compiles each helper's createQuery text the first time the
  // helper is acquired, so construction does no database work and a malformed SQL string only
  // fails at the first call that uses it.
  public WANDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEdition = new EntityInsertionAdapter<Edition>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes SQLite skip a row that would break a UNIQUE, PRIMARY KEY, NOT NULL or
        // CHECK constraint and keep the stored row untouched, without raising an error; so
        // inserting an Edition whose key already exists never refreshes its fields, which only
        // update does.
        return "INSERT OR IGNORE INTO `Edition` (`editionID`,`name`,`version`,`coverURL`,`description`,`hasInserts`,`isSpecialEdition`,`isSubscriptionContent`,`isFree`,`pageCount`,`fileSize`,`iapAndroidID`,`publicationDate`,`releaseDate`,`editionState`,`downloadDate`,`progress`,`publicationCode`,`publicationName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Edition value) {
        // Each nullable string gets an explicit branch because the Android statement rejects a
        // null passed to bindString; bindNull stores SQL NULL instead.
        if (value.getEditionID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEditionID());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // version is a primitive on this path, so it is bound directly with no null branch.
        stmt.bindLong(3, value.getVersion());
        if (value.getCoverURL() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCoverURL());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        // SQLite has no boolean storage class, so each flag is written as 1 for true and 0 for
        // false; the read paths below turn any nonzero value back into true.
        final int _tmp;
        _tmp = value.isHasInserts() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSpecialEdition() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSubscriptionContent() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isFree() ? 1 : 0;
        stmt.bindLong(9, _tmp_3);
        stmt.bindLong(10, value.getPageCount());
        // fileSize is bound as a floating-point value and read back with getDouble in the queries.
        stmt.bindDouble(11, value.getFileSize());
        if (value.getIapAndroidID() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getIapAndroidID());
        }
        if (value.getPublicationDate() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPublicationDate());
        }
        if (value.getReleaseDate() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getReleaseDate());
        }
        // The enum goes through Converters before binding; its result is still null-checked so
        // that a null string lands as SQL NULL rather than reaching bindString.
        final String _tmp_4 = Converters.enumToString(value.getEditionState());
        if (_tmp_4 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_4);
        }
        // downloadDate is stored as a plain long; an Edition written with 0 here is a row that
        // deleteEdition will select for removal.
        stmt.bindLong(16, value.getDownloadDate());
        stmt.bindLong(17, value.getProgress());
        if (value.getPublicationCode() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getPublicationCode());
        }
        if (value.getPublicationName() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getPublicationName());
        }
      }
    };
    // Same binding scheme as the Edition adapter but for the 14 Publication columns.
    this.__insertionAdapterOfPublication = new EntityInsertionAdapter<Publication>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `Publication` (`publicationCode`,`name`,`type`,`sectionName`,`sectionMode`,`phone`,`email`,`webURL`,`logoURL`,`copyright`,`isAvailable`,`isSelected`,`receiveNotification`,`autoDownload`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Publication value) {
        if (value.getPublicationCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPublicationCode());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        if (value.getSectionName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSectionName());
        }
        if (value.getSectionMode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSectionMode());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPhone());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEmail());
        }
        if (value.getWebURL() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getWebURL());
        }
        if (value.getLogoURL() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLogoURL());
        }
        if (value.getCopyright() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCopyright());
        }
        // The four flags are written as 1/0; getSelected later filters on the value stored at
        // position 12 (isSelected).
        final int _tmp;
        _tmp = value.isAvailable() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSelected() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isReceiveNotification() ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isAutoDownload() ? 1 : 0;
        stmt.bindLong(14, _tmp_3);
      }
    };
    // Its single placeholder is the key, so handle(edition) reads nothing else from the object.
    this.__deletionAdapterOfEdition = new EntityDeletionOrUpdateAdapter<Edition>(__db) {
      @Override
      public String createQuery() {
        // With a null editionID the comparison editionID = NULL is never true in SQL, so nothing
        // is deleted and no error is raised.
        return "DELETE FROM `Edition` WHERE `editionID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Edition value) {
        if (value.getEditionID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEditionID());
        }
      }
    };
    // Binds twenty values: the nineteen SET columns followed by the key used in the WHERE clause.
    this.__updateAdapterOfEdition = new EntityDeletionOrUpdateAdapter<Edition>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw and undo the current statement; since the
        // calling method has not yet marked its transaction successful, endTransaction then rolls
        // back the whole call.
        return "UPDATE OR ABORT `Edition` SET `editionID` = ?,`name` = ?,`version` = ?,`coverURL` = ?,`description` = ?,`hasInserts` = ?,`isSpecialEdition` = ?,`isSubscriptionContent` = ?,`isFree` = ?,`pageCount` = ?,`fileSize` = ?,`iapAndroidID` = ?,`publicationDate` = ?,`releaseDate` = ?,`editionState` = ?,`downloadDate` = ?,`progress` = ?,`publicationCode` = ?,`publicationName` = ? WHERE `editionID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Edition value) {
        if (value.getEditionID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEditionID());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getVersion());
        if (value.getCoverURL() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCoverURL());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        final int _tmp;
        _tmp = value.isHasInserts() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSpecialEdition() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSubscriptionContent() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isFree() ? 1 : 0;
        stmt.bindLong(9, _tmp_3);
        stmt.bindLong(10, value.getPageCount());
        stmt.bindDouble(11, value.getFileSize());
        if (value.getIapAndroidID() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getIapAndroidID());
        }
        if (value.getPublicationDate() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPublicationDate());
        }
        if (value.getReleaseDate() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getReleaseDate());
        }
        final String _tmp_4 = Converters.enumToString(value.getEditionState());
        if (_tmp_4 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_4);
        }
        stmt.bindLong(16, value.getDownloadDate());
        stmt.bindLong(17, value.getProgress());
        if (value.getPublicationCode() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getPublicationCode());
        }
        if (value.getPublicationName() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getPublicationName());
        }
        // Position 20 repeats the editionID from position 1, so the row is found by the object's
        // current key and the key column is rewritten with the same value; an Edition whose key is
        // not stored updates zero rows without error.
        if (value.getEditionID() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getEditionID());
        }
      }
    };
    // Binds fifteen values: the fourteen SET columns and then publicationCode for the WHERE
    // clause.
    this.__updateAdapterOfPublication = new EntityDeletionOrUpdateAdapter<Publication>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Publication` SET `publicationCode` = ?,`name` = ?,`type` = ?,`sectionName` = ?,`sectionMode` = ?,`phone` = ?,`email` = ?,`webURL` = ?,`logoURL` = ?,`copyright` = ?,`isAvailable` = ?,`isSelected` = ?,`receiveNotification` = ?,`autoDownload` = ? WHERE `publicationCode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Publication value) {
        if (value.getPublicationCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPublicationCode());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        if (value.getSectionName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSectionName());
        }
        if (value.getSectionMode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSectionMode());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPhone());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEmail());
        }
        if (value.getWebURL() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getWebURL());
        }
        if (value.getLogoURL() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLogoURL());
        }
        if (value.getCopyright() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCopyright());
        }
        final int _tmp;
        _tmp = value.isAvailable() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSelected() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isReceiveNotification() ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isAutoDownload() ? 1 : 0;
        stmt.bindLong(14, _tmp_3);
        // Position 15 repeats publicationCode from position 1 to locate the row; a null code
        // matches no row, because NULL = NULL is not true in SQL.
        if (value.getPublicationCode() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPublicationCode());
        }
      }
    };
    // Deletes every edition whose editionID appears among rows having downloadDate 0. A row with a
    // NULL editionID is never deleted, because NULL IN (...) is not true; a row whose downloadDate
    // is NULL is not picked by the subquery either.
    this.__preparedStmtOfDeleteEdition = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM edition WHERE editionID IN (SELECT editionID FROM edition WHERE downloadDate = 0)";
        return _query;
      }
    };
    // Writes the literal text ENTITLED as the state for the edition with the bound ID; this text
    // is decoded later by Converters.StringToEnum, so it only maps to an enum value if Converters
    // reads that exact spelling.
    this.__preparedStmtOfUpdateState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE edition SET editionState = 'ENTITLED' WHERE editionID = ?";
        return _query;
      }
    };
    // Clears the flag on every publication row unconditionally, including rows that were already
    // 0.
    this.__preparedStmtOfFlushSelected = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE publication SET isSelected = 0";
        return _query;
      }
    };
    // Sets the flag only on rows matching the bound code and never clears other rows, so several
    // publications can end up selected unless flushSelected ran first.
    this.__preparedStmtOfSetSelected = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE publication SET isSelected = 1 WHERE publicationCode = ?";
        return _query;
      }
    };
    // Writes the bound state to every edition whose state is not READ. Rows with a NULL state stay
    // unchanged too, because NULL != 'READ' evaluates to NULL rather than true. Example: states
    // READ, X and NULL with argument Y become READ, Y and NULL.
    this.__preparedStmtOfClearDownloading = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE EDITION SET editionState = ? WHERE editionState != 'READ'";
        return _query;
      }
    };
  }

  // Inserts the whole array inside one transaction: either every non-conflicting row is committed
  // or, if a bind or step throws, none are; rows skipped by OR IGNORE do not throw and do not stop
  // the batch.
  @Override
  public void insert(final Edition[] edition) {
    // Room throws here when the call runs on a coroutine context inherited from a suspending
    // transaction but on a thread that does not hold it, so a blocking write cannot silently
    // escape that transaction.
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful is reached only if the insert returns normally; endTransaction in
    // the finally block then commits, or rolls back every row of the batch after an exception.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEdition.insert(edition);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Single-object variant of the array insert, using the same adapter and the same transaction
  // pattern.
  @Override
  public void insert(final Edition edition) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEdition.insert(edition);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts one Publication under OR IGNORE, so an existing row with the same key keeps its stored
  // values.
  @Override
  public void insert(final Publication edition) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPublication.insert(edition);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The affected-row count returned by handle is discarded, so the caller cannot tell whether a
  // matching row existed.
  @Override
  public void delete(final Edition edition) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfEdition.handle(edition);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // A constraint violation raised by OR ABORT propagates out of this method after endTransaction
  // has rolled the update back.
  @Override
  public void update(final Edition edition) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfEdition.handle(edition);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same as the Edition update but for one Publication; the row count from handle is discarded as
  // well.
  @Override
  public void update(final Publication publication) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPublication.handle(publication);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // handleMultiple runs one UPDATE per array element inside a single transaction, so if the third
  // of five elements throws, the first two updates are rolled back too; an empty array commits an
  // empty transaction.
  @Override
  public void updatePublications(final Publication[] publications) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPublication.handleMultiple(publications);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the fixed DELETE described on its statement field; it takes no arguments and returns
  // nothing about how many rows went.
  @Override
  public void deleteEdition() {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, or a freshly compiled one if another thread
    // holds it; it is released only in finally, after endTransaction, so the statement returns to
    // the pool even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEdition.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteEdition.release(_stmt);
    }
  }

  // Marks one edition by ID; a null ID is bound as NULL and therefore matches no row.
  @Override
  public void updateState(final String editionID) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound before beginTransaction, so a failing bind never opens a transaction
    // that would need rolling back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateState.acquire();
    if (editionID == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, editionID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateState.release(_stmt);
    }
  }

  // flushSelected and setSelected each commit on their own, so an observer of the publication
  // table can run between the two calls and see no row selected unless both are wrapped in one
  // outer transaction.
  @Override
  public void flushSelected() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfFlushSelected.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfFlushSelected.release(_stmt);
    }
  }

  // Binding happens on the acquired statement; a null code binds NULL, so no row is set and
  // earlier selections are left as they were.
  @Override
  public void setSelected(final String publicationCode) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetSelected.acquire();
    if (publicationCode == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, publicationCode);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetSelected.release(_stmt);
    }
  }

  // Resets the state of all editions except those marked READ to the value given.
  @Override
  public void clearDownloading(final Edition.EditionState stateEnum) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearDownloading.acquire();
    int _argIndex = 1;
    // If Converters yields null for the given value, NULL is bound and every matched row ends up
    // with a NULL state.
    final String _tmp = Converters.enumToString(stateEnum);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearDownloading.release(_stmt);
    }
  }

  // Reads every publication once per subscription; there is no ORDER BY, so the list order is
  // whatever SQLite returns and must not be relied on.
  @Override
  public Single<List<Publication>> getPublications() {
    final String _sql = "SELECT * FROM publication";
    // Takes a pooled query object sized for zero arguments; it stays bound to this Single until
    // the callable below is collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createSingle runs the callable when subscribed, on the subscribing thread, so callers choose
    // the thread with subscribeOn; each subscription queries afresh.
    return RxRoom.createSingle(new Callable<List<Publication>>() {
      @Override
      public List<Publication> call() throws Exception {
        // Passing false reads directly from the database cursor without first copying it into
        // memory; the null argument means no cancellation signal, so the query runs to completion.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop, so the SELECT * column
          // order does not matter; a missing column throws IllegalArgumentException here rather
          // than returning partial rows.
          final int _cursorIndexOfPublicationCode = CursorUtil.getColumnIndexOrThrow(_cursor, "publicationCode");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfSectionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionName");
          final int _cursorIndexOfSectionMode = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionMode");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfWebURL = CursorUtil.getColumnIndexOrThrow(_cursor, "webURL");
          final int _cursorIndexOfLogoURL = CursorUtil.getColumnIndexOrThrow(_cursor, "logoURL");
          final int _cursorIndexOfCopyright = CursorUtil.getColumnIndexOrThrow(_cursor, "copyright");
          final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailable");
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
          final int _cursorIndexOfReceiveNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveNotification");
          final int _cursorIndexOfAutoDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "autoDownload");
          // The list is pre-sized to the row count so the loop appends without reallocating.
          final List<Publication> _result = new ArrayList<Publication>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits every row; an empty table
          // yields an empty list rather than an error.
          while(_cursor.moveToNext()) {
            final Publication _item;
            final String _tmpPublicationCode;
            // Each string column is read only when not NULL, so a NULL cell becomes a null field
            // rather than reaching getString.
            if (_cursor.isNull(_cursorIndexOfPublicationCode)) {
              _tmpPublicationCode = null;
            } else {
              _tmpPublicationCode = _cursor.getString(_cursorIndexOfPublicationCode);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final String _tmpSectionName;
            if (_cursor.isNull(_cursorIndexOfSectionName)) {
              _tmpSectionName = null;
            } else {
              _tmpSectionName = _cursor.getString(_cursorIndexOfSectionName);
            }
            final String _tmpSectionMode;
            if (_cursor.isNull(_cursorIndexOfSectionMode)) {
              _tmpSectionMode = null;
            } else {
              _tmpSectionMode = _cursor.getString(_cursorIndexOfSectionMode);
            }
            final String _tmpPhone;
            if (_cursor.isNull(_cursorIndexOfPhone)) {
              _tmpPhone = null;
            } else {
              _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            }
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmpWebURL;
            if (_cursor.isNull(_cursorIndexOfWebURL)) {
              _tmpWebURL = null;
            } else {
              _tmpWebURL = _cursor.getString(_cursorIndexOfWebURL);
            }
            final String _tmpLogoURL;
            if (_cursor.isNull(_cursorIndexOfLogoURL)) {
              _tmpLogoURL = null;
            } else {
              _tmpLogoURL = _cursor.getString(_cursorIndexOfLogoURL);
            }
            final String _tmpCopyright;
            if (_cursor.isNull(_cursorIndexOfCopyright)) {
              _tmpCopyright = null;
            } else {
              _tmpCopyright = _cursor.getString(_cursorIndexOfCopyright);
            }
            final boolean _tmpIsAvailable;
            // Any nonzero integer decodes to true, so a stored 2 would read as true just like 1.
            _tmpIsAvailable = _cursor.getInt(_cursorIndexOfIsAvailable) != 0;
            final boolean _tmpIsSelected;
            _tmpIsSelected = _cursor.getInt(_cursorIndexOfIsSelected) != 0;
            final boolean _tmpReceiveNotification;
            _tmpReceiveNotification = _cursor.getInt(_cursorIndexOfReceiveNotification) != 0;
            final boolean _tmpAutoDownload;
            _tmpAutoDownload = _cursor.getInt(_cursorIndexOfAutoDownload) != 0;
            // Arguments are positional: swapping two of the String values would still compile but
            // fill the wrong fields, so the order must follow the Publication constructor.
            _item = new Publication(_tmpPublicationCode,_tmpName,_tmpType,_tmpSectionName,_tmpSectionMode,_tmpPhone,_tmpEmail,_tmpWebURL,_tmpLogoURL,_tmpCopyright,_tmpIsAvailable,_tmpIsSelected,_tmpReceiveNotification,_tmpAutoDownload);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even when a column lookup or row decode throws, so no database
          // cursor leaks.
          _cursor.close();
        }
      }

      // The pooled query is returned only when the callable is garbage-collected, not after call,
      // because the same bound query is reused on every subscription of the Single.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits the full publication list on subscription and again after every committed write that
  // touches the publication table; writes to edition do not trigger it. The row decoding repeats
  // getPublications and must be kept in step with it.
  @Override
  public Flowable<List<Publication>> getLivePublications() {
    final String _sql = "SELECT * FROM publication";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom's Flowable runs the callable on the database's query executor rather than the
    // subscriber's thread; false means the query is not wrapped in a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"publication"}, new Callable<List<Publication>>() {
      @Override
      public List<Publication> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPublicationCode = CursorUtil.getColumnIndexOrThrow(_cursor, "publicationCode");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfSectionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionName");
          final int _cursorIndexOfSectionMode = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionMode");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfWebURL = CursorUtil.getColumnIndexOrThrow(_cursor, "webURL");
          final int _cursorIndexOfLogoURL = CursorUtil.getColumnIndexOrThrow(_cursor, "logoURL");
          final int _cursorIndexOfCopyright = CursorUtil.getColumnIndexOrThrow(_cursor, "copyright");
          final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailable");
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
          final int _cursorIndexOfReceiveNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveNotification");
          final int _cursorIndexOfAutoDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "autoDownload");
          final List<Publication> _result = new ArrayList<Publication>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Publication _item;
            final String _tmpPublicationCode;
            if (_cursor.isNull(_cursorIndexOfPublicationCode)) {
              _tmpPublicationCode = null;
            } else {
              _tmpPublicationCode = _cursor.getString(_cursorIndexOfPublicationCode);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final String _tmpSectionName;
            if (_cursor.isNull(_cursorIndexOfSectionName)) {
              _tmpSectionName = null;
            } else {
              _tmpSectionName = _cursor.getString(_cursorIndexOfSectionName);
            }
            final String _tmpSectionMode;
            if (_cursor.isNull(_cursorIndexOfSectionMode)) {
              _tmpSectionMode = null;
            } else {
              _tmpSectionMode = _cursor.getString(_cursorIndexOfSectionMode);
            }
            final String _tmpPhone;
            if (_cursor.isNull(_cursorIndexOfPhone)) {
              _tmpPhone = null;
            } else {
              _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            }
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmpWebURL;
            if (_cursor.isNull(_cursorIndexOfWebURL)) {
              _tmpWebURL = null;
            } else {
              _tmpWebURL = _cursor.getString(_cursorIndexOfWebURL);
            }
            final String _tmpLogoURL;
            if (_cursor.isNull(_cursorIndexOfLogoURL)) {
              _tmpLogoURL = null;
            } else {
              _tmpLogoURL = _cursor.getString(_cursorIndexOfLogoURL);
            }
            final String _tmpCopyright;
            if (_cursor.isNull(_cursorIndexOfCopyright)) {
              _tmpCopyright = null;
            } else {
              _tmpCopyright = _cursor.getString(_cursorIndexOfCopyright);
            }
            final boolean _tmpIsAvailable;
            _tmpIsAvailable = _cursor.getInt(_cursorIndexOfIsAvailable) != 0;
            final boolean _tmpIsSelected;
            _tmpIsSelected = _cursor.getInt(_cursorIndexOfIsSelected) != 0;
            final boolean _tmpReceiveNotification;
            _tmpReceiveNotification = _cursor.getInt(_cursorIndexOfReceiveNotification) != 0;
            final boolean _tmpAutoDownload;
            _tmpAutoDownload = _cursor.getInt(_cursorIndexOfAutoDownload) != 0;
            _item = new Publication(_tmpPublicationCode,_tmpName,_tmpType,_tmpSectionName,_tmpSectionMode,_tmpPhone,_tmpEmail,_tmpWebURL,_tmpLogoURL,_tmpCopyright,_tmpIsAvailable,_tmpIsSelected,_tmpReceiveNotification,_tmpAutoDownload);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Fetches only the logo URL for one publication code; a null code is bound as NULL and can never
  // match, so it always ends in the empty-result error.
  @Override
  public Single<String> getPublicationLogo(final String publicationCode) {
    // LIMIT 1 without ORDER BY means that, if several rows shared the code, which one supplies the
    // URL is unspecified.
    final String _sql = "SELECT logoURL FROM publication WHERE publicationCode = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (publicationCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, publicationCode);
    }
    return RxRoom.createSingle(new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          // moveToFirst returns false on an empty result, which is treated the same as a NULL
          // logoURL.
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
          } else {
            _result = null;
          }
          // Both no matching row and a row whose logoURL is NULL end here, so subscribers receive
          // EmptyResultSetException through onError and never a null value.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits the whole edition table once per subscription; being a Single, it does not push later
  // changes to subscribers, and rows come back in unspecified order.
  @Override
  public Single<List<Edition>> getLiveEditions() {
    final String _sql = "SELECT * FROM edition";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<Edition>>() {
      @Override
      public List<Edition> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // All nineteen Edition columns are resolved by name up front; a missing one throws
          // before any row is read.
          final int _cursorIndexOfEditionID = CursorUtil.getColumnIndexOrThrow(_cursor, "editionID");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfCoverURL = CursorUtil.getColumnIndexOrThrow(_cursor, "coverURL");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfHasInserts = CursorUtil.getColumnIndexOrThrow(_cursor, "hasInserts");
          final int _cursorIndexOfIsSpecialEdition = CursorUtil.getColumnIndexOrThrow(_cursor, "isSpecialEdition");
          final int _cursorIndexOfIsSubscriptionContent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSubscriptionContent");
          final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "isFree");
          final int _cursorIndexOfPageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pageCount");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
          final int _cursorIndexOfIapAndroidID = CursorUtil.getColumnIndexOrThrow(_cursor, "iapAndroidID");
          final int _cursorIndexOfPublicationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publicationDate");
          final int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseDate");
          final int _cursorIndexOfEditionState = CursorUtil.getColumnIndexOrThrow(_cursor, "editionState");
          final int _cursorIndexOfDownloadDate = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadDate");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfPublicationCode = CursorUtil.getColumnIndexOrThrow(_cursor, "publicationCode");
          final int _cursorIndexOfPublicationName = CursorUtil.getColumnIndexOrThrow(_cursor, "publicationName");
          final List<Edition> _result = new ArrayList<Edition>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Edition _item;
            final String _tmpEditionID;
            if (_cursor.isNull(_cursorIndexOfEditionID)) {
              _tmpEditionID = null;
            } else {
              _tmpEditionID = _cursor.getString(_cursorIndexOfEditionID);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpCoverURL;
            if (_cursor.isNull(_cursorIndexOfCoverURL)) {
              _tmpCoverURL = null;
            } else {
              _tmpCoverURL = _cursor.getString(_cursorIndexOfCoverURL);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpIapAndroidID;
            if (_cursor.isNull(_cursorIndexOfIapAndroidID)) {
              _tmpIapAndroidID = null;
            } else {
              _tmpIapAndroidID = _cursor.getString(_cursorIndexOfIapAndroidID);
            }
            final String _tmpPublicationDate;
            if (_cursor.isNull(_cursorIndexOfPublicationDate)) {
              _tmpPublicationDate = null;
            } else {
              _tmpPublicationDate = _cursor.getString(_cursorIndexOfPublicationDate);
            }
            final String _tmpReleaseDate;
            if (_cursor.isNull(_cursorIndexOfReleaseDate)) {
              _tmpReleaseDate = null;
            } else {
              _tmpReleaseDate = _cursor.getString(_cursorIndexOfReleaseDate);
            }
            // The state text, possibly null, is handed to Converters.StringToEnum and whatever
            // that returns is stored on the Edition.
            final Edition.EditionState _tmpEditionState;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfEditionState)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfEditionState);
            }
            _tmpEditionState = Converters.StringToEnum(_tmp);
            final String _tmpPublicationCode;
            if (_cursor.isNull(_cursorIndexOfPublicationCode)) {
              _tmpPublicationCode = null;
            } else {
              _tmpPublicationCode = _cursor.getString(_cursorIndexOfPublicationCode);
            }
            final String _tmpPublicationName;
            if (_cursor.isNull(_cursorIndexOfPublicationName)) {
              _tmpPublicationName = null;
            } else {
              _tmpPublicationName = _cursor.getString(_cursorIndexOfPublicationName);
            }
            // Flags are read into locals before the object exists because the Edition is built
            // afterwards with setters.
            final boolean _tmpHasInserts;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHasInserts);
            _tmpHasInserts = _tmp_1 != 0;
            final boolean _tmpIsSpecialEdition;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsSpecialEdition);
            _tmpIsSpecialEdition = _tmp_2 != 0;
            final boolean _tmpIsSubscriptionContent;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsSubscriptionContent);
            _tmpIsSubscriptionContent = _tmp_3 != 0;
            final boolean _tmpIsFree;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsFree);
            _tmpIsFree = _tmp_4 != 0;
            // Edition is built through its no-argument constructor and setters, unlike
            // Publication, which takes every field in its constructor.
            _item = new Edition();
            _item.setEditionID(_tmpEditionID);
            _item.setName(_tmpName);
            final int _tmpVersion;
            // version, pageCount, downloadDate and progress are primitives read without a NULL
            // check, so no null reaches the setters.
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            _item.setVersion(_tmpVersion);
            _item.setCoverURL(_tmpCoverURL);
            _item.setDescription(_tmpDescription);
            _item.setHasInserts(_tmpHasInserts);
            _item.setSpecialEdition(_tmpIsSpecialEdition);
            _item.setSubscriptionContent(_tmpIsSubscriptionContent);
            _item.setFree(_tmpIsFree);
            final int _tmpPageCount;
            _tmpPageCount = _cursor.getInt(_cursorIndexOfPageCount);
            _item.setPageCount(_tmpPageCount);
            final double _tmpFileSize;
            // fileSize comes back as a double, matching bindDouble in the adapters.
            _tmpFileSize = _cursor.getDouble(_cursorIndexOfFileSize);
            _item.setFileSize(_tmpFileSize);
            _item.setIapAndroidID(_tmpIapAndroidID);
            _item.setPublicationDate(_tmpPublicationDate);
            _item.setReleaseDate(_tmpReleaseDate);
            _item.setEditionState(_tmpEditionState);
            final long _tmpDownloadDate;
            _tmpDownloadDate = _cursor.getLong(_cursorIndexOfDownloadDate);
            _item.setDownloadDate(_tmpDownloadDate);
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            _item.setProgress(_tmpProgress);
            _item.setPublicationCode(_tmpPublicationCode);
            _item.setPublicationName(_tmpPublicationName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns all editions of one publication, newest first by releaseDate; a null or unknown code
  // yields an empty list, not an error.
  @Override
  public Single<List<Edition>> getEditionsForPublication(final String publicationCode) {
    // releaseDate is bound and read as a string, so unless the column's affinity converts it, DESC
    // compares text character by character: '9' sorts above '10'. SQLite places NULL lowest, so
    // editions without a releaseDate come last.
    final String _sql = "SELECT * FROM edition WHERE publicationCode = ? ORDER BY releaseDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The code is bound now, so later changes to the caller's variable do not affect the query the
    // Single runs.
    if (publicationCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, publicationCode);
    }
    return RxRoom.createSingle(new Callable<List<Edition>>() {
      @Override
      public List<Edition> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEditionID = CursorUtil.getColumnIndexOrThrow(_cursor, "editionID");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfCoverURL = CursorUtil.getColumnIndexOrThrow(_cursor, "coverURL");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfHasInserts = CursorUtil.getColumnIndexOrThrow(_cursor, "hasInserts");
          final int _cursorIndexOfIsSpecialEdition = CursorUtil.getColumnIndexOrThrow(_cursor, "isSpecialEdition");
          final int _cursorIndexOfIsSubscriptionContent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSubscriptionContent");
          final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "isFree");
          final int _cursorIndexOfPageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pageCount");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
          final int _cursorIndexOfIapAndroidID = CursorUtil.getColumnIndexOrThrow(_cursor, "iapAndroidID");
          final int _cursorIndexOfPublicationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publicationDate");
          final int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseDate");
          final int _cursorIndexOfEditionState = CursorUtil.getColumnIndexOrThrow(_cursor, "editionState");
          final int _cursorIndexOfDownloadDate = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadDate");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfPublicationCode = CursorUtil.getColumnIndexOrThrow(_cursor, "publicationCode");
          final int _cursorIndexOfPublicationName = CursorUtil.getColumnIndexOrThrow(_cursor, "publicationName");
          final List<Edition> _result = new ArrayList<Edition>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Edition _item;
            final String _tmpEditionID;
            if (_cursor.isNull(_cursorIndexOfEditionID)) {
              _tmpEditionID = null;
            } else {
              _tmpEditionID = _cursor.getString(_cursorIndexOfEditionID);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpCoverURL;
            if (_cursor.isNull(_cursorIndexOfCoverURL)) {
              _tmpCoverURL = null;
            } else {
              _tmpCoverURL = _cursor.getString(_cursorIndexOfCoverURL);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpIapAndroidID;
            if (_cursor.isNull(_cursorIndexOfIapAndroidID)) {
              _tmpIapAndroidID = null;
            } else {
              _tmpIapAndroidID = _cursor.getString(_cursorIndexOfIapAndroidID);
            }
            final String _tmpPublicationDate;
            if (_cursor.isNull(_cursorIndexOfPublicationDate)) {
              _tmpPublicationDate = null;
            } else {
              _tmpPublicationDate = _cursor.getString(_cursorIndexOfPublicationDate);
            }
            final String _tmpReleaseDate;
            if (_cursor.isNull(_cursorIndexOfReleaseDate)) {
              _tmpReleaseDate = null;
            } else {
              _tmpReleaseDate = _cursor.getString(_cursorIndexOfReleaseDate);
            }
            final Edition.EditionState _tmpEditionState;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfEditionState)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfEditionState);
            }
            _tmpEditionState = Converters.StringToEnum(_tmp);
            final String _tmpPublicationCode;
            if (_cursor.isNull(_cursorIndexOfPublicationCode)) {
              _tmpPublicationCode = null;
            } else {
              _tmpPublicationCode = _cursor.getString(_cursorIndexOfPublicationCode);
            }
            final String _tmpPublicationName;
            if (_cursor.isNull(_cursorIndexOfPublicationName)) {
              _tmpPublicationName = null;
            } else {
              _tmpPublicationName = _cursor.getString(_cursorIndexOfPublicationName);
            }
            final boolean _tmpHasInserts;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHasInserts);
            _tmpHasInserts = _tmp_1 != 0;
            final boolean _tmpIsSpecialEdition;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsSpecialEdition);
            _tmpIsSpecialEdition = _tmp_2 != 0;
            final boolean _tmpIsSubscriptionContent;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsSubscriptionContent);
            _tmpIsSubscriptionContent = _tmp_3 != 0;
            final boolean _tmpIsFree;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsFree);
            _tmpIsFree = _tmp_4 != 0;
            _item = new Edition();
            _item.setEditionID(_tmpEditionID);
            _item.setName(_tmpName);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            _item.setVersion(_tmpVersion);
            _item.setCoverURL(_tmpCoverURL);
            _item.setDescription(_tmpDescription);
            _item.setHasInserts(_tmpHasInserts);
            _item.setSpecialEdition(_tmpIsSpecialEdition);
            _item.setSubscriptionContent(_tmpIsSubscriptionContent);
            _item.setFree(_tmpIsFree);
            final int _tmpPageCount;
            _tmpPageCount = _cursor.getInt(_cursorIndexOfPageCount);
            _item.setPageCount(_tmpPageCount);
            final double _tmpFileSize;
            _tmpFileSize = _cursor.getDouble(_cursorIndexOfFileSize);
            _item.setFileSize(_tmpFileSize);
            _item.setIapAndroidID(_tmpIapAndroidID);
            _item.setPublicationDate(_tmpPublicationDate);
            _item.setReleaseDate(_tmpReleaseDate);
            _item.setEditionState(_tmpEditionState);
            final long _tmpDownloadDate;
            _tmpDownloadDate = _cursor.getLong(_cursorIndexOfDownloadDate);
            _item.setDownloadDate(_tmpDownloadDate);
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            _item.setProgress(_tmpProgress);
            _item.setPublicationCode(_tmpPublicationCode);
            _item.setPublicationName(_tmpPublicationName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the single edition of a publication that sorts first under releaseDate DESC, the same
  // ordering as getEditionsForPublication.
  @Override
  public Single<Edition> getFirstEdition(final String publicationCode) {
    // LIMIT 1 is applied after ORDER BY, so the result equals the head of the list
    // getEditionsForPublication would return for the same code.
    final String _sql = "SELECT * FROM edition WHERE publicationCode = ? ORDER BY releaseDate DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (publicationCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, publicationCode);
    }
    return RxRoom.createSingle(new Callable<Edition>() {
      @Override
      public Edition call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEditionID = CursorUtil.getColumnIndexOrThrow(_cursor, "editionID");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfCoverURL = CursorUtil.getColumnIndexOrThrow(_cursor, "coverURL");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfHasInserts = CursorUtil.getColumnIndexOrThrow(_cursor, "hasInserts");
          final int _cursorIndexOfIsSpecialEdition = CursorUtil.getColumnIndexOrThrow(_cursor, "isSpecialEdition");
          final int _cursorIndexOfIsSubscriptionContent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSubscriptionContent");
          final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "isFree");
          final int _cursorIndexOfPageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pageCount");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
          final int _cursorIndexOfIapAndroidID = CursorUtil.getColumnIndexOrThrow(_cursor, "iapAndroidID");
          final int _cursorIndexOfPublicationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publicationDate");
          final int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseDate");
          final int _cursorIndexOfEditionState = CursorUtil.getColumnIndexOrThrow(_cursor, "editionState");
          final int _cursorIndexOfDownloadDate = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadDate");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfPublicationCode = CursorUtil.getColumnIndexOrThrow(_cursor, "publicationCode");
          final int _cursorIndexOfPublicationName = CursorUtil.getColumnIndexOrThrow(_cursor, "publicationName");
          final Edition _result;
          // Only the first row is decoded; unlike the list queries, each field is set on the
          // result as soon as it is read.
          if(_cursor.moveToFirst()) {
            _result = new Edition();
            final String _tmpEditionID;
            if (_cursor.isNull(_cursorIndexOfEditionID)) {
              _tmpEditionID = null;
            } else {
              _tmpEditionID = _cursor.getString(_cursorIndexOfEditionID);
            }
            _result.setEditionID(_tmpEditionID);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _result.setName(_tmpName);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            _result.setVersion(_tmpVersion);
            final String _tmpCoverURL;
            if (_cursor.isNull(_cursorIndexOfCoverURL)) {
              _tmpCoverURL = null;
            } else {
              _tmpCoverURL = _cursor.getString(_cursorIndexOfCoverURL);
            }
            _result.setCoverURL(_tmpCoverURL);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            _result.setDescription(_tmpDescription);
            final boolean _tmpHasInserts;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasInserts);
            _tmpHasInserts = _tmp != 0;
            _result.setHasInserts(_tmpHasInserts);
            final boolean _tmpIsSpecialEdition;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSpecialEdition);
            _tmpIsSpecialEdition = _tmp_1 != 0;
            _result.setSpecialEdition(_tmpIsSpecialEdition);
            final boolean _tmpIsSubscriptionContent;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsSubscriptionContent);
            _tmpIsSubscriptionContent = _tmp_2 != 0;
            _result.setSubscriptionContent(_tmpIsSubscriptionContent);
            final boolean _tmpIsFree;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsFree);
            _tmpIsFree = _tmp_3 != 0;
            _result.setFree(_tmpIsFree);
            final int _tmpPageCount;
            _tmpPageCount = _cursor.getInt(_cursorIndexOfPageCount);
            _result.setPageCount(_tmpPageCount);
            final double _tmpFileSize;
            _tmpFileSize = _cursor.getDouble(_cursorIndexOfFileSize);
            _result.setFileSize(_tmpFileSize);
            final String _tmpIapAndroidID;
            if (_cursor.isNull(_cursorIndexOfIapAndroidID)) {
              _tmpIapAndroidID = null;
            } else {
              _tmpIapAndroidID = _cursor.getString(_cursorIndexOfIapAndroidID);
            }
            _result.setIapAndroidID(_tmpIapAndroidID);
            final String _tmpPublicationDate;
            if (_cursor.isNull(_cursorIndexOfPublicationDate)) {
              _tmpPublicationDate = null;
            } else {
              _tmpPublicationDate = _cursor.getString(_cursorIndexOfPublicationDate);
            }
            _result.setPublicationDate(_tmpPublicationDate);
            final String _tmpReleaseDate;
            if (_cursor.isNull(_cursorIndexOfReleaseDate)) {
              _tmpReleaseDate = null;
            } else {
              _tmpReleaseDate = _cursor.getString(_cursorIndexOfReleaseDate);
            }
            _result.setReleaseDate(_tmpReleaseDate);
            final Edition.EditionState _tmpEditionState;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfEditionState)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfEditionState);
            }
            _tmpEditionState = Converters.StringToEnum(_tmp_4);
            _result.setEditionState(_tmpEditionState);
            final long _tmpDownloadDate;
            _tmpDownloadDate = _cursor.getLong(_cursorIndexOfDownloadDate);
            _result.setDownloadDate(_tmpDownloadDate);
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            _result.setProgress(_tmpProgress);
            final String _tmpPublicationCode;
            if (_cursor.isNull(_cursorIndexOfPublicationCode)) {
              _tmpPublicationCode = null;
            } else {
              _tmpPublicationCode = _cursor.getString(_cursorIndexOfPublicationCode);
            }
            _result.setPublicationCode(_tmpPublicationCode);
            final String _tmpPublicationName;
            if (_cursor.isNull(_cursorIndexOfPublicationName)) {
              _tmpPublicationName = null;
            } else {
              _tmpPublicationName = _cursor.getString(_cursorIndexOfPublicationName);
            }
            _result.setPublicationName(_tmpPublicationName);
          } else {
            _result = null;
          }
          // No matching row turns into EmptyResultSetException on onError, so callers handle the
          // missing-edition case as an error, never as a null Edition.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Pushes the selected publication whenever the publication table changes, reading only the first
  // row whose flag is set.
  @Override
  public Flowable<Publication> getSelected() {
    // WHERE isSelected keeps rows whose value is nonzero; 0 and NULL are excluded. With no ORDER
    // BY, if several rows are selected, which one is returned is unspecified.
    final String _sql = "SELECT * FROM publication WHERE isSelected";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[]{"publication"}, new Callable<Publication>() {
      @Override
      public Publication call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPublicationCode = CursorUtil.getColumnIndexOrThrow(_cursor, "publicationCode");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfSectionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionName");
          final int _cursorIndexOfSectionMode = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionMode");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfWebURL = CursorUtil.getColumnIndexOrThrow(_cursor, "webURL");
          final int _cursorIndexOfLogoURL = CursorUtil.getColumnIndexOrThrow(_cursor, "logoURL");
          final int _cursorIndexOfCopyright = CursorUtil.getColumnIndexOrThrow(_cursor, "copyright");
          final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailable");
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
          final int _cursorIndexOfReceiveNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveNotification");
          final int _cursorIndexOfAutoDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "autoDownload");
          final Publication _result;
          // moveToFirst fails when no publication is selected, which leads to the null branch
          // below.
          if(_cursor.moveToFirst()) {
            final String _tmpPublicationCode;
            if (_cursor.isNull(_cursorIndexOfPublicationCode)) {
              _tmpPublicationCode = null;
            } else {
              _tmpPublicationCode = _cursor.getString(_cursorIndexOfPublicationCode);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final String _tmpSectionName;
            if (_cursor.isNull(_cursorIndexOfSectionName)) {
              _tmpSectionName = null;
            } else {
              _tmpSectionName = _cursor.getString(_cursorIndexOfSectionName);
            }
            final String _tmpSectionMode;
            if (_cursor.isNull(_cursorIndexOfSectionMode)) {
              _tmpSectionMode = null;
            } else {
              _tmpSectionMode = _cursor.getString(_cursorIndexOfSectionMode);
            }
            final String _tmpPhone;
            if (_cursor.isNull(_cursorIndexOfPhone)) {
              _tmpPhone = null;
            } else {
              _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            }
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmpWebURL;
            if (_cursor.isNull(_cursorIndexOfWebURL)) {
              _tmpWebURL = null;
            } else {
              _tmpWebURL = _cursor.getString(_cursorIndexOfWebURL);
            }
            final String _tmpLogoURL;
            if (_cursor.isNull(_cursorIndexOfLogoURL)) {
              _tmpLogoURL = null;
            } else {
              _tmpLogoURL = _cursor.getString(_cursorIndexOfLogoURL);
            }
            final String _tmpCopyright;
            if (_cursor.isNull(_cursorIndexOfCopyright)) {
              _tmpCopyright = null;
            } else {
              _tmpCopyright = _cursor.getString(_cursorIndexOfCopyright);
            }
            final boolean _tmpIsAvailable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsAvailable);
            _tmpIsAvailable = _tmp != 0;
            final boolean _tmpIsSelected;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelected);
            _tmpIsSelected = _tmp_1 != 0;
            final boolean _tmpReceiveNotification;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfReceiveNotification);
            _tmpReceiveNotification = _tmp_2 != 0;
            final boolean _tmpAutoDownload;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAutoDownload);
            _tmpAutoDownload = _tmp_3 != 0;
            _result = new Publication(_tmpPublicationCode,_tmpName,_tmpType,_tmpSectionName,_tmpSectionMode,_tmpPhone,_tmpEmail,_tmpWebURL,_tmpLogoURL,_tmpCopyright,_tmpIsAvailable,_tmpIsSelected,_tmpReceiveNotification,_tmpAutoDownload);
          } else {
            // A null result makes RxRoom's Flowable skip that emission instead of signalling an
            // error, so while nothing is selected subscribers simply receive nothing new.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns an empty list: no converter instances need to be supplied for this DAO, since every
  // conversion here goes through static Converters methods.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
