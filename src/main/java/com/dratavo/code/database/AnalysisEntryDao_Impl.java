package com.dratavo.code.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dratavo.code.database.tables.AnalysisEntryTable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for analysis_entry; the column indices used in bind and the cursor reads must match the
 * column order in the SQL.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AnalysisEntryDao_Impl implements AnalysisEntryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AnalysisEntryTable> __insertionAdapterOfAnalysisEntryTable;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public AnalysisEntryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAnalysisEntryTable = new EntityInsertionAdapter<AnalysisEntryTable>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes a conflicting insert skip silently instead of failing; insertAndReturnId
        // then returns -1.
        return "INSERT OR IGNORE INTO `analysis_entry` (`id`,`batchId`,`type`,`score`,`adjustedScore`,`facialAngle`,`originalImagePath`,`analyzedImagePath`,`maskFilePath`,`cloudId`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AnalysisEntryTable value) {
        // A null id binds NULL so SQLite assigns the row id.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        stmt.bindLong(2, value.getBatchId());
        stmt.bindLong(3, value.getType());
        stmt.bindLong(4, value.getScore());
        stmt.bindLong(5, value.getAdjustedScore());
        stmt.bindLong(6, value.getFacialAngle());
        if (value.getOriginalImagePath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOriginalImagePath());
        }
        if (value.getAnalyzedImagePath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAnalyzedImagePath());
        }
        if (value.getMaskFilePath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMaskFilePath());
        }
        stmt.bindLong(10, value.getCloudId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM analysis_entry WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final AnalysisEntryTable analysisEntryTable) {
    // Blocking DAO calls must not run inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAnalysisEntryTable.insertAndReturnId(analysisEntryTable);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final long id) {
    __db.assertNotSuspendingTransaction();
    // The delete statement is shared and reused, so it is released in finally even if execution
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Returns the number of rows removed, 0 when no row has that id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public LiveData<AnalysisEntryTable> getByBatchId(final long batchId) {
    final String _sql = "SELECT * FROM analysis_entry WHERE batchId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, batchId);
    // The query is rerun whenever analysis_entry is invalidated; the false flag runs it outside a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"analysis_entry"}, false, new Callable<AnalysisEntryTable>() {
      @Override
      public AnalysisEntryTable call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so SELECT * stays valid if the column order changes.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "batchId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
          final int _cursorIndexOfAdjustedScore = CursorUtil.getColumnIndexOrThrow(_cursor, "adjustedScore");
          final int _cursorIndexOfFacialAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "facialAngle");
          final int _cursorIndexOfOriginalImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "originalImagePath");
          final int _cursorIndexOfAnalyzedImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "analyzedImagePath");
          final int _cursorIndexOfMaskFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "maskFilePath");
          final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudId");
          final AnalysisEntryTable _result;
          // Only the first matching row is used; if several rows share the batchId, which one
          // comes first is unspecified, and none yields null.
          if(_cursor.moveToFirst()) {
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final long _tmpBatchId;
            _tmpBatchId = _cursor.getLong(_cursorIndexOfBatchId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final int _tmpScore;
            _tmpScore = _cursor.getInt(_cursorIndexOfScore);
            final int _tmpAdjustedScore;
            _tmpAdjustedScore = _cursor.getInt(_cursorIndexOfAdjustedScore);
            final int _tmpFacialAngle;
            _tmpFacialAngle = _cursor.getInt(_cursorIndexOfFacialAngle);
            final String _tmpOriginalImagePath;
            if (_cursor.isNull(_cursorIndexOfOriginalImagePath)) {
              _tmpOriginalImagePath = null;
            } else {
              _tmpOriginalImagePath = _cursor.getString(_cursorIndexOfOriginalImagePath);
            }
            final String _tmpAnalyzedImagePath;
            if (_cursor.isNull(_cursorIndexOfAnalyzedImagePath)) {
              _tmpAnalyzedImagePath = null;
            } else {
              _tmpAnalyzedImagePath = _cursor.getString(_cursorIndexOfAnalyzedImagePath);
            }
            final String _tmpMaskFilePath;
            if (_cursor.isNull(_cursorIndexOfMaskFilePath)) {
              _tmpMaskFilePath = null;
            } else {
              _tmpMaskFilePath = _cursor.getString(_cursorIndexOfMaskFilePath);
            }
            final int _tmpCloudId;
            _tmpCloudId = _cursor.getInt(_cursorIndexOfCloudId);
            _result = new AnalysisEntryTable(_tmpId,_tmpBatchId,_tmpType,_tmpScore,_tmpAdjustedScore,_tmpFacialAngle,_tmpOriginalImagePath,_tmpAnalyzedImagePath,_tmpMaskFilePath,_tmpCloudId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The acquired query is released back to Room's pool only when the callable is finalized,
      // since it is reused on every refresh.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
