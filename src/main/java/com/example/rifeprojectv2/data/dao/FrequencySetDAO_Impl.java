/*
 * Stores and reads three SQLite tables through Room: a frequency list, a log of played frequencies
 * and a log of selected frequencies. The constructor builds insertion adapters and reusable update
 * or delete statements once. Each write borrows one of them and runs it inside its own
 * transaction, so a failure part-way through leaves the table as it was. Each read binds its
 * arguments, looks up every column index once, copies each cursor row into a new model object, and
 * closes the cursor and frees the query in a finally block. The two reads of the frequency table
 * are plain blocking calls; every other method suspends and returns through the continuation it is
 * given.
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

import com.example.rifeprojectv2.data.model.FrequencyItemDataModel;
import com.example.rifeprojectv2.data.model.LastPlayDataModel;
import com.example.rifeprojectv2.data.model.LastSelectedFrequencyDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Every method works on the single database passed to the constructor. The adapter and statement
 * fields are final and built once, and each call borrows only what it needs from them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FrequencySetDAO_Impl implements FrequencySetDAO {
  // Database that every query and transaction in this class runs against; each write begins and
  // ends its transaction on it.
  private final RoomDatabase __db;

  // Replacing insert for the frequency table, reused for every item passed to
  // insertOrUpdateSelectedFrequency.
  private final EntityInsertionAdapter<FrequencyItemDataModel> __insertionAdapterOfFrequencyItemDataModel;

  // Replacing insert for latest_play_frequency, shared by insertLatestPlayItem and
  // insertOrUpdatePlayingFrequency.
  private final EntityInsertionAdapter<LastPlayDataModel> __insertionAdapterOfLastPlayDataModel;

  // Replacing insert for latest_selected_frequency, shared by insertOrUpdateLastSelectedFrequency
  // and insertLatestSelectedFrequency.
  private final EntityInsertionAdapter<LastSelectedFrequencyDataModel> __insertionAdapterOfLastSelectedFrequencyDataModel;

  // Reusable statement that empties the frequency table. Each call acquires it and hands it back
  // afterwards instead of compiling the SQL again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllSelectedFrequencySet;

  // Reusable update of frequency_play_status by id. It is bound afresh on every call, because
  // arguments from the previous use may still be set.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLatestPlayItemPlayingStatusById;

  // Reusable update that writes frequency_stop_play_time by id, used by
  // updateLatestStopItemPlayingStatusById.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLatestStopItemPlayingStatusById;

  // Reusable statement that empties latest_play_frequency.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllPlayingItem;

  // Reusable statement that empties latest_selected_frequency.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllLatestSelectedFrequency;

  // Only creates the adapters and statements with their SQL text. No SQL runs here, so the
  // database is first touched when one of the methods below is called.
  public FrequencySetDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFrequencyItemDataModel = new EntityInsertionAdapter<FrequencyItemDataModel>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a row whose key clashes with an existing one replaces that row
        // instead of failing. The id here is bound exactly as given, so an id of 0 is stored as 0,
        // unlike the other two tables. The fifteen placeholders must stay in the same order as the
        // bind indices below.
        return "INSERT OR REPLACE INTO `frequency` (`id`,`frequency_color`,`frequency_title`,`frequency_mode`,`frequency_cw_rf`,`frequency_amplitude`,`frequency_volume`,`frequency_time`,`frequency_data_ref_id`,`frequency_data_ref_type`,`frequency_set`,`frequency_play`,`frequency_raw_id`,`frequency_current_lng`,`frequency_save_holder`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FrequencyItemDataModel value) {
        // Bind indices 1 to 15 follow the column list in createQuery. Reordering either side alone
        // would put values into the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getColor());
        // A nullable string is bound as SQL NULL when it is absent, because bindString does not
        // accept null. Primitive fields such as color, volume and the reference id are always
        // bound with their value.
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getFrequencyMode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFrequencyMode());
        }
        if (value.getModeOfCWRF() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getModeOfCWRF());
        }
        if (value.getAmplitude() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAmplitude());
        }
        stmt.bindLong(7, value.getVolume());
        if (value.getTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTime());
        }
        stmt.bindLong(9, value.getDataReferenceID());
        if (value.getDataReferenceType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDataReferenceType());
        }
        if (value.getFrequencySet() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFrequencySet());
        }
        final int _tmp;
        // The play flag is stored as 1 or 0. The two frequency readers turn any nonzero value back
        // into true.
        _tmp = value.isPlay() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        // The raw id is bound as a plain long, with no null check, because its getter yields a
        // primitive.
        stmt.bindLong(13, value.getRawId());
        if (value.getLng() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getLng());
        }
        final int _tmp_1;
        // The save-holder flag uses the same 1/0 encoding, and the readers decode it by comparing
        // with 0.
        _tmp_1 = value.getSaveHolder() ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
      }
    };
    this.__insertionAdapterOfLastPlayDataModel = new EntityInsertionAdapter<LastPlayDataModel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL before the insert. If id is the table's integer
        // primary key, SQLite then picks a new key for that row. A nonzero id is written as given,
        // and OR REPLACE makes a clash on it overwrite the old row.
        return "INSERT OR REPLACE INTO `latest_play_frequency` (`id`,`frequency_name`,`frequency_mode`,`frequency_play_time`,`frequency_cwrf_mode`,`frequency_selected`,`frequency_reference_id`,`frequency_reference_type`,`frequency_start_play_time`,`frequency_stop_play_time`,`frequency_play_status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LastPlayDataModel value) {
        // The id is bound even when it is 0; the nullif in the SQL, not this code, decides whether
        // it reaches the table.
        stmt.bindLong(1, value.getId());
        if (value.getFrequencyName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFrequencyName());
        }
        if (value.getFrequencyMode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFrequencyMode());
        }
        if (value.getFrequencyPlayTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFrequencyPlayTime());
        }
        if (value.getModeOfCWRF() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getModeOfCWRF());
        }
        // The selected frequency is bound as a double and read back with getFloat. A float value
        // therefore comes back unchanged; for example, 7.83f is widened to a double, stored, and
        // narrowed to 7.83f again.
        stmt.bindDouble(6, value.getFrequencySelected());
        stmt.bindLong(7, value.getDataReferenceId());
        if (value.getDataReferenceType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDataReferenceType());
        }
        // Start and stop times are bound as longs. getLatestPlayingItemBetweenSelectDate filters
        // on the start column, and updateLatestStopItemPlayingStatusById later rewrites the stop
        // column.
        stmt.bindLong(9, value.getStartTime());
        stmt.bindLong(10, value.getStopTime());
        if (value.getPlayStatus() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPlayStatus());
        }
      }
    };
    this.__insertionAdapterOfLastSelectedFrequencyDataModel = new EntityInsertionAdapter<LastSelectedFrequencyDataModel>(__db) {
      @Override
      public String createQuery() {
        // Same nullif rule as the play table: an id of 0 is inserted as NULL rather than as 0.
        return "INSERT OR REPLACE INTO `latest_selected_frequency` (`id`,`last_frequency_selected_reference_id`,`last_frequency_selected_reference_type`,`last_frequency_selected_datetime`,`last_frequency_selected_title`,`last_frequency_selected_obj`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LastSelectedFrequencyDataModel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getDataReferenceID());
        if (value.getDataReferenceType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDataReferenceType());
        }
        // The selection time is stored as a long and read back with getLong in both readers of
        // this table.
        stmt.bindLong(4, value.getSelectedDateTime());
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        // The obj text is stored as given, or as NULL when absent. The readers return it unparsed.
        if (value.getObj() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getObj());
        }
      }
    };
    this.__preparedStmtOfDeleteAllSelectedFrequencySet = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM frequency";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLatestPlayItemPlayingStatusById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the new status and placeholder 2 is the row id, and
        // updateLatestPlayItemPlayingStatusById binds them in that order.
        final String _query = "UPDATE latest_play_frequency SET frequency_play_status = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLatestStopItemPlayingStatusById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Writes only frequency_stop_play_time and leaves frequency_play_status untouched.
        // Placeholder 1 is the stop time and placeholder 2 is the id.
        final String _query = "UPDATE latest_play_frequency SET frequency_stop_play_time = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllPlayingItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM latest_play_frequency";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllLatestSelectedFrequency = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM latest_selected_frequency";
        return _query;
      }
    };
  }

  // Writes all items in one transaction, so either every row is stored or, if one insert throws,
  // none are. The result holds one row id per item, in the same order as the items; an empty list
  // writes nothing and gives an empty list. CoroutinesRoom.execute with true runs the block as a
  // transaction, and the Object it returns follows the Kotlin suspend convention of either a
  // result or a suspended marker.
  @Override
  public Object insertOrUpdateSelectedFrequency(final List<FrequencyItemDataModel> items,
      Continuation<? super List<Long>> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        // The transaction opens before the insert, and endTransaction runs in finally.
        // endTransaction commits only if setTransactionSuccessful was reached, so an exception
        // skips that call and rolls back the whole batch.
        __db.beginTransaction();
        try {
          List<Long> _result = __insertionAdapterOfFrequencyItemDataModel.insertAndReturnIdsList(items);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Inserts one play record in its own transaction and returns its row id as a Long. Through the
  // adapter's nullif, an id of 0 is sent as NULL.
  @Override
  public Object insertLatestPlayItem(final LastPlayDataModel items, Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // The primitive long from the adapter is boxed into the Long that call returns.
          long _result = __insertionAdapterOfLastPlayDataModel.insertAndReturnId(items);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Batch form of insertLatestPlayItem. All records go in under one transaction, and the row ids
  // come back in input order; a record whose key clashes replaces the existing row.
  @Override
  public Object insertOrUpdatePlayingFrequency(final List<LastPlayDataModel> data,
      Continuation<? super List<Long>> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          List<Long> _result = __insertionAdapterOfLastPlayDataModel.insertAndReturnIdsList(data);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Batch insert into latest_selected_frequency under one transaction, returning one row id per
  // element in input order. An empty list gives an empty result.
  @Override
  public Object insertOrUpdateLastSelectedFrequency(
      final List<LastSelectedFrequencyDataModel> data, Continuation<? super List<Long>> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          List<Long> _result = __insertionAdapterOfLastSelectedFrequencyDataModel.insertAndReturnIdsList(data);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Single-row form of insertOrUpdateLastSelectedFrequency. It adds one selection record and
  // returns its row id.
  @Override
  public Object insertLatestSelectedFrequency(final LastSelectedFrequencyDataModel items,
      Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          long _result = __insertionAdapterOfLastSelectedFrequencyDataModel.insertAndReturnId(items);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Removes every row of the frequency table, covering the ids on both sides of 99 that the two
  // frequency readers split between them.
  @Override
  public Object deleteAllSelectedFrequencySet(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // acquire borrows the shared compiled statement. It is released in finally, after the
        // transaction ends, so a failed delete still returns it for the next caller.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllSelectedFrequencySet.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllSelectedFrequencySet.release(_stmt);
        }
      }
    }, continuation);
  }

  // Sets the status text of the play record with this id. A null status is stored as SQL NULL. If
  // no row has the id, nothing changes and no error is raised.
  @Override
  public Object updateLatestPlayItemPlayingStatusById(final long id, final String status,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLatestPlayItemPlayingStatusById.acquire();
        // The arguments are bound before the transaction opens. Index 1 must be the status and
        // index 2 the id, to match the SQL placeholders.
        int _argIndex = 1;
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, status);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateLatestPlayItemPlayingStatusById.release(_stmt);
        }
      }
    }, continuation);
  }

  // Writes stopTime into frequency_stop_play_time of the row with this id and does not touch
  // frequency_play_status. An unknown id updates no rows.
  @Override
  public Object updateLatestStopItemPlayingStatusById(final long id, final long stopTime,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLatestStopItemPlayingStatusById.acquire();
        int _argIndex = 1;
        // Both arguments are longs, so no null check is needed: index 1 is the stop time and index
        // 2 the id.
        _stmt.bindLong(_argIndex, stopTime);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateLatestStopItemPlayingStatusById.release(_stmt);
        }
      }
    }, continuation);
  }

  // Empties latest_play_frequency in one transaction. Afterwards getAllLatestPlayingItem returns
  // an empty list until new records are inserted.
  @Override
  public Object deleteAllPlayingItem(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllPlayingItem.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllPlayingItem.release(_stmt);
        }
      }
    }, continuation);
  }

  // Empties latest_selected_frequency in one transaction. Afterwards both selection readers return
  // empty lists.
  @Override
  public Object deleteAllLatestSelectedFrequency(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllLatestSelectedFrequency.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllLatestSelectedFrequency.release(_stmt);
        }
      }
    }, continuation);
  }

  // Blocking read of frequency rows whose id is below 99. The query has no ORDER BY, so rows come
  // back in whatever order SQLite yields. Together with getSelectedSuperSweepSet, which takes ids
  // above 99, a row whose id is exactly 99 is returned by neither.
  @Override
  public List<FrequencyItemDataModel> getSelectedFrequencySet() {
    final String _sql = "SELECT * FROM frequency WHERE id < 99";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room throws here if the call is made from inside a suspending transaction, so this blocking
    // read cannot run within one.
    __db.assertNotSuspendingTransaction();
    // Passing false returns the cursor as it is, without copying it first, and null supplies no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if the table lacks any named column, so every column read below must exist in the schema.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_color");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_title");
      final int _cursorIndexOfFrequencyMode = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_mode");
      final int _cursorIndexOfModeOfCWRF = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_cw_rf");
      final int _cursorIndexOfAmplitude = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_amplitude");
      final int _cursorIndexOfVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_volume");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_time");
      final int _cursorIndexOfDataReferenceID = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_data_ref_id");
      final int _cursorIndexOfDataReferenceType = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_data_ref_type");
      final int _cursorIndexOfFrequencySet = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_set");
      final int _cursorIndexOfIsPlay = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_play");
      final int _cursorIndexOfRawId = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_raw_id");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_current_lng");
      final int _cursorIndexOfSaveHolder = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_save_holder");
      // The list is sized to the row count, so it does not grow while rows are added.
      final List<FrequencyItemDataModel> _result = new ArrayList<FrequencyItemDataModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FrequencyItemDataModel _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpFrequencyMode;
        _tmpFrequencyMode = _cursor.getString(_cursorIndexOfFrequencyMode);
        final String _tmpModeOfCWRF;
        _tmpModeOfCWRF = _cursor.getString(_cursorIndexOfModeOfCWRF);
        final String _tmpAmplitude;
        _tmpAmplitude = _cursor.getString(_cursorIndexOfAmplitude);
        final int _tmpVolume;
        _tmpVolume = _cursor.getInt(_cursorIndexOfVolume);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final int _tmpDataReferenceID;
        _tmpDataReferenceID = _cursor.getInt(_cursorIndexOfDataReferenceID);
        final String _tmpDataReferenceType;
        _tmpDataReferenceType = _cursor.getString(_cursorIndexOfDataReferenceType);
        final String _tmpFrequencySet;
        _tmpFrequencySet = _cursor.getString(_cursorIndexOfFrequencySet);
        final boolean _tmpIsPlay;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsPlay);
        // Any stored value other than 0, not only 1, reads as true.
        _tmpIsPlay = _tmp != 0;
        final int _tmpRawId;
        _tmpRawId = _cursor.getInt(_cursorIndexOfRawId);
        final String _tmpLng;
        _tmpLng = _cursor.getString(_cursorIndexOfLng);
        final boolean _tmpSaveHolder;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSaveHolder);
        _tmpSaveHolder = _tmp_1 != 0;
        // The constructor arguments follow the same fifteen-field order used when binding the
        // insert.
        _item = new FrequencyItemDataModel(_tmpId,_tmpColor,_tmpTitle,_tmpFrequencyMode,_tmpModeOfCWRF,_tmpAmplitude,_tmpVolume,_tmpTime,_tmpDataReferenceID,_tmpDataReferenceType,_tmpFrequencySet,_tmpIsPlay,_tmpRawId,_tmpLng,_tmpSaveHolder);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping a row throws, so neither
      // outlives the call.
      _cursor.close();
      _statement.release();
    }
  }

  // Same mapping as getSelectedFrequencySet, but over rows whose id is above 99. For example, with
  // ids 3, 99 and 120 stored, this returns only 120 and the other reader returns only 3.
  @Override
  public List<FrequencyItemDataModel> getSelectedSuperSweepSet() {
    final String _sql = "SELECT * FROM frequency WHERE id > 99";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This read blocks the calling thread like getSelectedFrequencySet, and Room throws here when
    // it is called from a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_color");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_title");
      final int _cursorIndexOfFrequencyMode = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_mode");
      final int _cursorIndexOfModeOfCWRF = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_cw_rf");
      final int _cursorIndexOfAmplitude = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_amplitude");
      final int _cursorIndexOfVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_volume");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_time");
      final int _cursorIndexOfDataReferenceID = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_data_ref_id");
      final int _cursorIndexOfDataReferenceType = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_data_ref_type");
      final int _cursorIndexOfFrequencySet = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_set");
      final int _cursorIndexOfIsPlay = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_play");
      final int _cursorIndexOfRawId = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_raw_id");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_current_lng");
      final int _cursorIndexOfSaveHolder = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_save_holder");
      // The list is presized from the cursor count; with no row above id 99, the loop never runs
      // and an empty list is returned.
      final List<FrequencyItemDataModel> _result = new ArrayList<FrequencyItemDataModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FrequencyItemDataModel _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpFrequencyMode;
        _tmpFrequencyMode = _cursor.getString(_cursorIndexOfFrequencyMode);
        final String _tmpModeOfCWRF;
        _tmpModeOfCWRF = _cursor.getString(_cursorIndexOfModeOfCWRF);
        final String _tmpAmplitude;
        _tmpAmplitude = _cursor.getString(_cursorIndexOfAmplitude);
        final int _tmpVolume;
        _tmpVolume = _cursor.getInt(_cursorIndexOfVolume);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final int _tmpDataReferenceID;
        _tmpDataReferenceID = _cursor.getInt(_cursorIndexOfDataReferenceID);
        final String _tmpDataReferenceType;
        _tmpDataReferenceType = _cursor.getString(_cursorIndexOfDataReferenceType);
        final String _tmpFrequencySet;
        _tmpFrequencySet = _cursor.getString(_cursorIndexOfFrequencySet);
        final boolean _tmpIsPlay;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsPlay);
        _tmpIsPlay = _tmp != 0;
        final int _tmpRawId;
        _tmpRawId = _cursor.getInt(_cursorIndexOfRawId);
        final String _tmpLng;
        _tmpLng = _cursor.getString(_cursorIndexOfLng);
        final boolean _tmpSaveHolder;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSaveHolder);
        _tmpSaveHolder = _tmp_1 != 0;
        _item = new FrequencyItemDataModel(_tmpId,_tmpColor,_tmpTitle,_tmpFrequencyMode,_tmpModeOfCWRF,_tmpAmplitude,_tmpVolume,_tmpTime,_tmpDataReferenceID,_tmpDataReferenceType,_tmpFrequencySet,_tmpIsPlay,_tmpRawId,_tmpLng,_tmpSaveHolder);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Suspending read of play records whose start time lies between startTime and endTime, with both
  // ends included because BETWEEN is inclusive. For example, 1000 and 2000 match start times 1000,
  // 1500 and 2000 but not 2001. A startTime greater than endTime matches nothing.
  @Override
  public Object getLatestPlayingItemBetweenSelectDate(final long startTime, final long endTime,
      Continuation<? super List<LastPlayDataModel>> continuation) {
    final String _sql = "SELECT * FROM latest_play_frequency WHERE frequency_start_play_time BETWEEN ? AND ?";
    // The query is acquired with two argument slots and bound here, before execution, so the
    // Callable only runs it. The Callable's finally releases the query once the cursor has been
    // read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endTime);
    // Passing false runs a plain read through CoroutinesRoom without opening a transaction.
    return CoroutinesRoom.execute(__db, false, new Callable<List<LastPlayDataModel>>() {
      @Override
      public List<LastPlayDataModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFrequencyName = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_name");
          final int _cursorIndexOfFrequencyMode = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_mode");
          final int _cursorIndexOfFrequencyPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_play_time");
          final int _cursorIndexOfModeOfCWRF = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_cwrf_mode");
          final int _cursorIndexOfFrequencySelected = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_selected");
          final int _cursorIndexOfDataReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_reference_id");
          final int _cursorIndexOfDataReferenceType = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_reference_type");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_start_play_time");
          final int _cursorIndexOfStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_stop_play_time");
          final int _cursorIndexOfPlayStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_play_status");
          final List<LastPlayDataModel> _result = new ArrayList<LastPlayDataModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LastPlayDataModel _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpFrequencyName;
            _tmpFrequencyName = _cursor.getString(_cursorIndexOfFrequencyName);
            final String _tmpFrequencyMode;
            _tmpFrequencyMode = _cursor.getString(_cursorIndexOfFrequencyMode);
            final String _tmpFrequencyPlayTime;
            _tmpFrequencyPlayTime = _cursor.getString(_cursorIndexOfFrequencyPlayTime);
            final String _tmpModeOfCWRF;
            _tmpModeOfCWRF = _cursor.getString(_cursorIndexOfModeOfCWRF);
            final float _tmpFrequencySelected;
            // frequency_selected was written with bindDouble, and getFloat narrows it back to the
            // model's float field.
            _tmpFrequencySelected = _cursor.getFloat(_cursorIndexOfFrequencySelected);
            final int _tmpDataReferenceId;
            _tmpDataReferenceId = _cursor.getInt(_cursorIndexOfDataReferenceId);
            final String _tmpDataReferenceType;
            _tmpDataReferenceType = _cursor.getString(_cursorIndexOfDataReferenceType);
            final long _tmpStartTime;
            // Start and stop times come back as longs, the same type they were bound with.
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            final long _tmpStopTime;
            _tmpStopTime = _cursor.getLong(_cursorIndexOfStopTime);
            final String _tmpPlayStatus;
            _tmpPlayStatus = _cursor.getString(_cursorIndexOfPlayStatus);
            _item = new LastPlayDataModel(_tmpId,_tmpFrequencyName,_tmpFrequencyMode,_tmpFrequencyPlayTime,_tmpModeOfCWRF,_tmpFrequencySelected,_tmpDataReferenceId,_tmpDataReferenceType,_tmpStartTime,_tmpStopTime,_tmpPlayStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns every play record, with no filter or ordering; an empty table gives an empty list.
  @Override
  public Object getAllLatestPlayingItem(Continuation<? super List<LastPlayDataModel>> continuation) {
    final String _sql = "SELECT * FROM latest_play_frequency";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<LastPlayDataModel>>() {
      @Override
      public List<LastPlayDataModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFrequencyName = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_name");
          final int _cursorIndexOfFrequencyMode = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_mode");
          final int _cursorIndexOfFrequencyPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_play_time");
          final int _cursorIndexOfModeOfCWRF = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_cwrf_mode");
          final int _cursorIndexOfFrequencySelected = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_selected");
          final int _cursorIndexOfDataReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_reference_id");
          final int _cursorIndexOfDataReferenceType = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_reference_type");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_start_play_time");
          final int _cursorIndexOfStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_stop_play_time");
          final int _cursorIndexOfPlayStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_play_status");
          final List<LastPlayDataModel> _result = new ArrayList<LastPlayDataModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LastPlayDataModel _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpFrequencyName;
            _tmpFrequencyName = _cursor.getString(_cursorIndexOfFrequencyName);
            final String _tmpFrequencyMode;
            _tmpFrequencyMode = _cursor.getString(_cursorIndexOfFrequencyMode);
            final String _tmpFrequencyPlayTime;
            _tmpFrequencyPlayTime = _cursor.getString(_cursorIndexOfFrequencyPlayTime);
            final String _tmpModeOfCWRF;
            _tmpModeOfCWRF = _cursor.getString(_cursorIndexOfModeOfCWRF);
            final float _tmpFrequencySelected;
            _tmpFrequencySelected = _cursor.getFloat(_cursorIndexOfFrequencySelected);
            final int _tmpDataReferenceId;
            _tmpDataReferenceId = _cursor.getInt(_cursorIndexOfDataReferenceId);
            final String _tmpDataReferenceType;
            _tmpDataReferenceType = _cursor.getString(_cursorIndexOfDataReferenceType);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            final long _tmpStopTime;
            _tmpStopTime = _cursor.getLong(_cursorIndexOfStopTime);
            final String _tmpPlayStatus;
            _tmpPlayStatus = _cursor.getString(_cursorIndexOfPlayStatus);
            _item = new LastPlayDataModel(_tmpId,_tmpFrequencyName,_tmpFrequencyMode,_tmpFrequencyPlayTime,_tmpModeOfCWRF,_tmpFrequencySelected,_tmpDataReferenceId,_tmpDataReferenceType,_tmpStartTime,_tmpStopTime,_tmpPlayStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns one row per distinct pair of reference id and reference type, ordered by how many
  // selections the pair has, largest first, and stops at 30 pairs. For example, rows (5,A), (5,A),
  // (5,A) and (2,B) give two results, (5,A) then (2,B). For each group, SQLite fills the other
  // columns, such as title and datetime, from one of that group's rows, and pairs with equal
  // counts come out in no fixed order.
  @Override
  public Object getLatestSelectFrequencyItem(
      Continuation<? super List<LastSelectedFrequencyDataModel>> continuation) {
    final String _sql = "SELECT * FROM latest_selected_frequency GROUP BY last_frequency_selected_reference_id, last_frequency_selected_reference_type ORDER BY COUNT(id) DESC LIMIT 30";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<LastSelectedFrequencyDataModel>>() {
      @Override
      public List<LastSelectedFrequencyDataModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDataReferenceID = CursorUtil.getColumnIndexOrThrow(_cursor, "last_frequency_selected_reference_id");
          final int _cursorIndexOfDataReferenceType = CursorUtil.getColumnIndexOrThrow(_cursor, "last_frequency_selected_reference_type");
          final int _cursorIndexOfSelectedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_frequency_selected_datetime");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "last_frequency_selected_title");
          final int _cursorIndexOfObj = CursorUtil.getColumnIndexOrThrow(_cursor, "last_frequency_selected_obj");
          // At most 30 rows arrive, because of LIMIT 30, so the list never holds more than that.
          final List<LastSelectedFrequencyDataModel> _result = new ArrayList<LastSelectedFrequencyDataModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LastSelectedFrequencyDataModel _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpDataReferenceID;
            _tmpDataReferenceID = _cursor.getInt(_cursorIndexOfDataReferenceID);
            final String _tmpDataReferenceType;
            _tmpDataReferenceType = _cursor.getString(_cursorIndexOfDataReferenceType);
            final long _tmpSelectedDateTime;
            // The datetime is read as a long, matching the bindLong used at insert.
            _tmpSelectedDateTime = _cursor.getLong(_cursorIndexOfSelectedDateTime);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpObj;
            _tmpObj = _cursor.getString(_cursorIndexOfObj);
            // Constructor arguments follow the six-column order of the selection insert.
            _item = new LastSelectedFrequencyDataModel(_tmpId,_tmpDataReferenceID,_tmpDataReferenceType,_tmpSelectedDateTime,_tmpTitle,_tmpObj);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns every selection row without grouping or a limit, so each repeated selection of the
  // same reference appears as its own entry.
  @Override
  public Object getAllLatestSelectFrequencyItem(
      Continuation<? super List<LastSelectedFrequencyDataModel>> continuation) {
    final String _sql = "SELECT * FROM latest_selected_frequency";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<LastSelectedFrequencyDataModel>>() {
      @Override
      public List<LastSelectedFrequencyDataModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDataReferenceID = CursorUtil.getColumnIndexOrThrow(_cursor, "last_frequency_selected_reference_id");
          final int _cursorIndexOfDataReferenceType = CursorUtil.getColumnIndexOrThrow(_cursor, "last_frequency_selected_reference_type");
          final int _cursorIndexOfSelectedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_frequency_selected_datetime");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "last_frequency_selected_title");
          final int _cursorIndexOfObj = CursorUtil.getColumnIndexOrThrow(_cursor, "last_frequency_selected_obj");
          final List<LastSelectedFrequencyDataModel> _result = new ArrayList<LastSelectedFrequencyDataModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LastSelectedFrequencyDataModel _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpDataReferenceID;
            _tmpDataReferenceID = _cursor.getInt(_cursorIndexOfDataReferenceID);
            final String _tmpDataReferenceType;
            _tmpDataReferenceType = _cursor.getString(_cursorIndexOfDataReferenceType);
            final long _tmpSelectedDateTime;
            _tmpSelectedDateTime = _cursor.getLong(_cursorIndexOfSelectedDateTime);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpObj;
            _tmpObj = _cursor.getString(_cursorIndexOfObj);
            // Each row maps to a model in the same six-field order that
            // getLatestSelectFrequencyItem uses.
            _item = new LastSelectedFrequencyDataModel(_tmpId,_tmpDataReferenceID,_tmpDataReferenceType,_tmpSelectedDateTime,_tmpTitle,_tmpObj);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
