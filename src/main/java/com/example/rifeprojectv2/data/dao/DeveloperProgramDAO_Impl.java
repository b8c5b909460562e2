/*
 * Stores and loads DeveloperProgramDataModel rows in the Room table developer_program, where each
 * row has an int id, a nullable name and twenty float columns frequency_1 to frequency_20. Writes
 * go through two helpers built once in the constructor: an insertion adapter for batch
 * insert-or-replace and a shared DELETE statement. Reads run a SELECT and map each cursor row back
 * into a model by column name. Every public method wraps its work in a Callable and passes it to
 * CoroutinesRoom.execute with the caller's Continuation, so the result comes back through that
 * continuation rather than as a direct return value. The database and the two helpers are the only
 * state shared between calls.
 */
package com.example.rifeprojectv2.data.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.example.rifeprojectv2.data.model.DeveloperProgramDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DeveloperProgramDAO_Impl implements DeveloperProgramDAO {
  // The database every query runs on; the write methods also open and close their transactions on
  // it.
  private final RoomDatabase __db;

  // Compiles the insert SQL once and reuses the compiled statement for each model it is given,
  // calling bind for each one.
  private final EntityInsertionAdapter<DeveloperProgramDataModel> __insertionAdapterOfDeveloperProgramDataModel;

  // Reusable statement for deleteAll; each acquire must be matched by a release so the statement
  // can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only builds the helper objects; no SQL runs until one of the methods below is called.
  public DeveloperProgramDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeveloperProgramDataModel = new EntityInsertionAdapter<DeveloperProgramDataModel>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that hits a uniqueness conflict overwrite the stored row instead
        // of failing the insert. The 22 placeholders match the 22 listed columns, and their order
        // fixes the parameter indexes used in bind.
        return "INSERT OR REPLACE INTO `developer_program` (`id`,`name`,`frequency_1`,`frequency_2`,`frequency_3`,`frequency_4`,`frequency_5`,`frequency_6`,`frequency_7`,`frequency_8`,`frequency_9`,`frequency_10`,`frequency_11`,`frequency_12`,`frequency_13`,`frequency_14`,`frequency_15`,`frequency_16`,`frequency_17`,`frequency_18`,`frequency_19`,`frequency_20`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeveloperProgramDataModel value) {
        // SQLite parameter indexes start at 1: id is 1, name is 2, and frequency_n is n + 2, so
        // frequency_1 goes to 3 and frequency_20 to 22.
        stmt.bindLong(1, value.getId());
        // bindString does not accept null, so a missing name is bound as SQL NULL. The query
        // methods read it back as a null String.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // Each float getter result is widened to double for bindDouble. getFloat narrows it again
        // on read, so a value that began as a float comes back unchanged.
        stmt.bindDouble(3, value.getFrequency_1());
        stmt.bindDouble(4, value.getFrequency_2());
        stmt.bindDouble(5, value.getFrequency_3());
        stmt.bindDouble(6, value.getFrequency_4());
        stmt.bindDouble(7, value.getFrequency_5());
        stmt.bindDouble(8, value.getFrequency_6());
        stmt.bindDouble(9, value.getFrequency_7());
        stmt.bindDouble(10, value.getFrequency_8());
        stmt.bindDouble(11, value.getFrequency_9());
        stmt.bindDouble(12, value.getFrequency_10());
        stmt.bindDouble(13, value.getFrequency_11());
        stmt.bindDouble(14, value.getFrequency_12());
        stmt.bindDouble(15, value.getFrequency_13());
        stmt.bindDouble(16, value.getFrequency_14());
        stmt.bindDouble(17, value.getFrequency_15());
        stmt.bindDouble(18, value.getFrequency_16());
        stmt.bindDouble(19, value.getFrequency_17());
        stmt.bindDouble(20, value.getFrequency_18());
        stmt.bindDouble(21, value.getFrequency_19());
        stmt.bindDouble(22, value.getFrequency_20());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row in the table is removed.
        final String _query = "DELETE FROM developer_program";
        return _query;
      }
    };
  }

  // Inserts or replaces every model in the list and returns one row id per model, in list order.
  // An empty list gives an empty id list.
  @Override
  public Object insertOrUpdateDeveloperProgram(final List<DeveloperProgramDataModel> model,
      final Continuation<? super List<Long>> continuation) {
    // The true flag marks this as a transactional write for CoroutinesRoom.
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        // The whole batch runs in one transaction. If any row throws, setTransactionSuccessful is
        // never reached and endTransaction rolls back the rows already written, so a batch is
        // either stored whole or not at all.
        __db.beginTransaction();
        try {
          List<Long> _result = __insertionAdapterOfDeveloperProgramDataModel.insertAndReturnIdsList(model);
          // Must come after the last insert and before endTransaction. Without it, endTransaction
          // rolls back instead of committing.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // In finally so the transaction always closes, whether the inserts succeed (commit) or
          // throw (rollback).
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Removes all rows in one transactional call and completes with Unit. The number of deleted rows
  // is not reported.
  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction opens and released only after it ends,
        // so it is not handed to another caller while it is still in use.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          // The count of deleted rows that this returns is discarded.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released in finally so a failed delete still returns the shared statement for reuse.
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  // Loads every row of the table as a list of models. An empty table gives an empty list, not
  // null.
  @Override
  public Object getAllDeveloperProgram(
      final Continuation<? super List<DeveloperProgramDataModel>> continuation) {
    final String _sql = "SELECT * FROM developer_program";
    // Takes a query object from Room's pool with zero bind arguments; it must be released after
    // the cursor is read, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag runs this read without a surrounding transaction.
    return CoroutinesRoom.execute(__db, false, new Callable<List<DeveloperProgramDataModel>>() {
      @Override
      public List<DeveloperProgramDataModel> call() throws Exception {
        // Passing false asks Room not to copy the cursor into memory first, and null means the
        // query takes no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop, so the column order
          // returned by SELECT * does not matter. A missing column throws here instead of reading
          // the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfFrequency1 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_1");
          final int _cursorIndexOfFrequency2 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_2");
          final int _cursorIndexOfFrequency3 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_3");
          final int _cursorIndexOfFrequency4 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_4");
          final int _cursorIndexOfFrequency5 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_5");
          final int _cursorIndexOfFrequency6 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_6");
          final int _cursorIndexOfFrequency7 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_7");
          final int _cursorIndexOfFrequency8 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_8");
          final int _cursorIndexOfFrequency9 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_9");
          final int _cursorIndexOfFrequency10 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_10");
          final int _cursorIndexOfFrequency11 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_11");
          final int _cursorIndexOfFrequency12 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_12");
          final int _cursorIndexOfFrequency13 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_13");
          final int _cursorIndexOfFrequency14 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_14");
          final int _cursorIndexOfFrequency15 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_15");
          final int _cursorIndexOfFrequency16 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_16");
          final int _cursorIndexOfFrequency17 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_17");
          final int _cursorIndexOfFrequency18 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_18");
          final int _cursorIndexOfFrequency19 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_19");
          final int _cursorIndexOfFrequency20 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_20");
          // Presized to the row count so the list does not grow while rows are added.
          final List<DeveloperProgramDataModel> _result = new ArrayList<DeveloperProgramDataModel>(_cursor.getCount());
          // A new cursor starts before the first row, so each call to moveToNext advances to the
          // next row and returns false after the last one.
          while (_cursor.moveToNext()) {
            final DeveloperProgramDataModel _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            // Returns null when the stored name is NULL, which matches the bindNull case on
            // insert.
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final float _tmpFrequency_1;
            _tmpFrequency_1 = _cursor.getFloat(_cursorIndexOfFrequency1);
            final float _tmpFrequency_2;
            _tmpFrequency_2 = _cursor.getFloat(_cursorIndexOfFrequency2);
            final float _tmpFrequency_3;
            _tmpFrequency_3 = _cursor.getFloat(_cursorIndexOfFrequency3);
            final float _tmpFrequency_4;
            _tmpFrequency_4 = _cursor.getFloat(_cursorIndexOfFrequency4);
            final float _tmpFrequency_5;
            _tmpFrequency_5 = _cursor.getFloat(_cursorIndexOfFrequency5);
            final float _tmpFrequency_6;
            _tmpFrequency_6 = _cursor.getFloat(_cursorIndexOfFrequency6);
            final float _tmpFrequency_7;
            _tmpFrequency_7 = _cursor.getFloat(_cursorIndexOfFrequency7);
            final float _tmpFrequency_8;
            _tmpFrequency_8 = _cursor.getFloat(_cursorIndexOfFrequency8);
            final float _tmpFrequency_9;
            _tmpFrequency_9 = _cursor.getFloat(_cursorIndexOfFrequency9);
            final float _tmpFrequency_10;
            _tmpFrequency_10 = _cursor.getFloat(_cursorIndexOfFrequency10);
            final float _tmpFrequency_11;
            _tmpFrequency_11 = _cursor.getFloat(_cursorIndexOfFrequency11);
            final float _tmpFrequency_12;
            _tmpFrequency_12 = _cursor.getFloat(_cursorIndexOfFrequency12);
            final float _tmpFrequency_13;
            _tmpFrequency_13 = _cursor.getFloat(_cursorIndexOfFrequency13);
            final float _tmpFrequency_14;
            _tmpFrequency_14 = _cursor.getFloat(_cursorIndexOfFrequency14);
            final float _tmpFrequency_15;
            _tmpFrequency_15 = _cursor.getFloat(_cursorIndexOfFrequency15);
            final float _tmpFrequency_16;
            _tmpFrequency_16 = _cursor.getFloat(_cursorIndexOfFrequency16);
            final float _tmpFrequency_17;
            _tmpFrequency_17 = _cursor.getFloat(_cursorIndexOfFrequency17);
            final float _tmpFrequency_18;
            _tmpFrequency_18 = _cursor.getFloat(_cursorIndexOfFrequency18);
            final float _tmpFrequency_19;
            _tmpFrequency_19 = _cursor.getFloat(_cursorIndexOfFrequency19);
            final float _tmpFrequency_20;
            _tmpFrequency_20 = _cursor.getFloat(_cursorIndexOfFrequency20);
            // Arguments must stay in this order: id, name, then frequency_1 to frequency_20,
            // matching the model's constructor.
            _item = new DeveloperProgramDataModel(_tmpId,_tmpName,_tmpFrequency_1,_tmpFrequency_2,_tmpFrequency_3,_tmpFrequency_4,_tmpFrequency_5,_tmpFrequency_6,_tmpFrequency_7,_tmpFrequency_8,_tmpFrequency_9,_tmpFrequency_10,_tmpFrequency_11,_tmpFrequency_12,_tmpFrequency_13,_tmpFrequency_14,_tmpFrequency_15,_tmpFrequency_16,_tmpFrequency_17,_tmpFrequency_18,_tmpFrequency_19,_tmpFrequency_20);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Runs even if mapping throws, so the cursor is closed and the pooled query is returned
          // each time.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Looks up a single model by id and completes with null when no row matches.
  @Override
  public Object getDeveloperProgramFromId(final int id,
      final Continuation<? super DeveloperProgramDataModel> continuation) {
    final String _sql = "SELECT * FROM developer_program WHERE id = ?";
    // Sized for exactly one bind argument, the id in the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound before execute so the Callable, which may run later, sees a query that is
    // already complete. Index 1 is the first and only placeholder.
    _statement.bindLong(_argIndex, id);
    return CoroutinesRoom.execute(__db, false, new Callable<DeveloperProgramDataModel>() {
      @Override
      public DeveloperProgramDataModel call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfFrequency1 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_1");
          final int _cursorIndexOfFrequency2 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_2");
          final int _cursorIndexOfFrequency3 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_3");
          final int _cursorIndexOfFrequency4 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_4");
          final int _cursorIndexOfFrequency5 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_5");
          final int _cursorIndexOfFrequency6 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_6");
          final int _cursorIndexOfFrequency7 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_7");
          final int _cursorIndexOfFrequency8 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_8");
          final int _cursorIndexOfFrequency9 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_9");
          final int _cursorIndexOfFrequency10 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_10");
          final int _cursorIndexOfFrequency11 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_11");
          final int _cursorIndexOfFrequency12 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_12");
          final int _cursorIndexOfFrequency13 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_13");
          final int _cursorIndexOfFrequency14 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_14");
          final int _cursorIndexOfFrequency15 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_15");
          final int _cursorIndexOfFrequency16 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_16");
          final int _cursorIndexOfFrequency17 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_17");
          final int _cursorIndexOfFrequency18 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_18");
          final int _cursorIndexOfFrequency19 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_19");
          final int _cursorIndexOfFrequency20 = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_20");
          final DeveloperProgramDataModel _result;
          // Only the first row is read. If more than one row had this id, the rest would be
          // ignored.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final float _tmpFrequency_1;
            _tmpFrequency_1 = _cursor.getFloat(_cursorIndexOfFrequency1);
            final float _tmpFrequency_2;
            _tmpFrequency_2 = _cursor.getFloat(_cursorIndexOfFrequency2);
            final float _tmpFrequency_3;
            _tmpFrequency_3 = _cursor.getFloat(_cursorIndexOfFrequency3);
            final float _tmpFrequency_4;
            _tmpFrequency_4 = _cursor.getFloat(_cursorIndexOfFrequency4);
            final float _tmpFrequency_5;
            _tmpFrequency_5 = _cursor.getFloat(_cursorIndexOfFrequency5);
            final float _tmpFrequency_6;
            _tmpFrequency_6 = _cursor.getFloat(_cursorIndexOfFrequency6);
            final float _tmpFrequency_7;
            _tmpFrequency_7 = _cursor.getFloat(_cursorIndexOfFrequency7);
            final float _tmpFrequency_8;
            _tmpFrequency_8 = _cursor.getFloat(_cursorIndexOfFrequency8);
            final float _tmpFrequency_9;
            _tmpFrequency_9 = _cursor.getFloat(_cursorIndexOfFrequency9);
            final float _tmpFrequency_10;
            _tmpFrequency_10 = _cursor.getFloat(_cursorIndexOfFrequency10);
            final float _tmpFrequency_11;
            _tmpFrequency_11 = _cursor.getFloat(_cursorIndexOfFrequency11);
            final float _tmpFrequency_12;
            _tmpFrequency_12 = _cursor.getFloat(_cursorIndexOfFrequency12);
            final float _tmpFrequency_13;
            _tmpFrequency_13 = _cursor.getFloat(_cursorIndexOfFrequency13);
            final float _tmpFrequency_14;
            _tmpFrequency_14 = _cursor.getFloat(_cursorIndexOfFrequency14);
            final float _tmpFrequency_15;
            _tmpFrequency_15 = _cursor.getFloat(_cursorIndexOfFrequency15);
            final float _tmpFrequency_16;
            _tmpFrequency_16 = _cursor.getFloat(_cursorIndexOfFrequency16);
            final float _tmpFrequency_17;
            _tmpFrequency_17 = _cursor.getFloat(_cursorIndexOfFrequency17);
            final float _tmpFrequency_18;
            _tmpFrequency_18 = _cursor.getFloat(_cursorIndexOfFrequency18);
            final float _tmpFrequency_19;
            _tmpFrequency_19 = _cursor.getFloat(_cursorIndexOfFrequency19);
            final float _tmpFrequency_20;
            _tmpFrequency_20 = _cursor.getFloat(_cursorIndexOfFrequency20);
            _result = new DeveloperProgramDataModel(_tmpId,_tmpName,_tmpFrequency_1,_tmpFrequency_2,_tmpFrequency_3,_tmpFrequency_4,_tmpFrequency_5,_tmpFrequency_6,_tmpFrequency_7,_tmpFrequency_8,_tmpFrequency_9,_tmpFrequency_10,_tmpFrequency_11,_tmpFrequency_12,_tmpFrequency_13,_tmpFrequency_14,_tmpFrequency_15,_tmpFrequency_16,_tmpFrequency_17,_tmpFrequency_18,_tmpFrequency_19,_tmpFrequency_20);
          } else {
            // No matching row: the continuation receives null, so callers must handle a missing
            // program.
            _result = null;
          }
          return _result;
        } finally {
          // Same cleanup as in the list query, and it runs whether or not a row was found.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
