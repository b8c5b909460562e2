/*
 * Room's SQLite setup for the app: an open helper is built whose delegate creates four tables on
 * first open, drops them on destructive migration and, on each validation, compares their live
 * column layout against the expected one. The base RoomDatabase calls createOpenHelper and
 * createInvalidationTracker during its own initialization, and the delegate's callbacks then run
 * inside the SQLite helper's create, open and migrate flow. onOpen stores the opened database and
 * initializes the invalidation tracker before user callbacks run. The four table names recur in
 * createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables,
 * so adding or renaming a table means editing all five places. The two DAO getters lazily create
 * one shared instance each.
 */
package com.example.rifeprojectv2.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.example.rifeprojectv2.data.dao.DeveloperProgramDAO;
import com.example.rifeprojectv2.data.dao.DeveloperProgramDAO_Impl;
import com.example.rifeprojectv2.data.dao.FrequencySetDAO;
import com.example.rifeprojectv2.data.dao.FrequencySetDAO_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete subclass of RLDatabase that supplies the schema handling and the two DAO getters
 * declared there.
 */
public final class RLDatabase_Impl extends RLDatabase {
  /**
   * Cached DAO, null until the first call to its getter; volatile so the double-checked locking in
   * that getter publishes a fully constructed instance to other threads.
   */
  private volatile DeveloperProgramDAO _developerProgramDAO;

  private volatile FrequencySetDAO _frequencySetDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with schema number 1; the first hash string is the identity hash,
    // which must stay identical to the one createAllTables writes into room_master_table, because
    // Room compares the stored and expected hashes on open to detect a changed schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS keeps a rerun on an existing table from failing; id is a plain INTEGER
        // primary key without AUTOINCREMENT, and every column is NOT NULL, so inserts must supply
        // all fifteen values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `frequency` (`id` INTEGER NOT NULL, `frequency_color` INTEGER NOT NULL, `frequency_title` TEXT NOT NULL, `frequency_mode` TEXT NOT NULL, `frequency_cw_rf` TEXT NOT NULL, `frequency_amplitude` TEXT NOT NULL, `frequency_volume` INTEGER NOT NULL, `frequency_time` TEXT NOT NULL, `frequency_data_ref_id` INTEGER NOT NULL, `frequency_data_ref_type` TEXT NOT NULL, `frequency_set` TEXT NOT NULL, `frequency_play` INTEGER NOT NULL, `frequency_raw_id` INTEGER NOT NULL, `frequency_current_lng` TEXT NOT NULL, `frequency_save_holder` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Fixed layout of twenty REAL frequency slots per program; storing more values would need
        // new columns plus matching entries in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `developer_program` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `frequency_1` REAL NOT NULL, `frequency_2` REAL NOT NULL, `frequency_3` REAL NOT NULL, `frequency_4` REAL NOT NULL, `frequency_5` REAL NOT NULL, `frequency_6` REAL NOT NULL, `frequency_7` REAL NOT NULL, `frequency_8` REAL NOT NULL, `frequency_9` REAL NOT NULL, `frequency_10` REAL NOT NULL, `frequency_11` REAL NOT NULL, `frequency_12` REAL NOT NULL, `frequency_13` REAL NOT NULL, `frequency_14` REAL NOT NULL, `frequency_15` REAL NOT NULL, `frequency_16` REAL NOT NULL, `frequency_17` REAL NOT NULL, `frequency_18` REAL NOT NULL, `frequency_19` REAL NOT NULL, `frequency_20` REAL NOT NULL, PRIMARY KEY(`id`))");
        // Here id uses AUTOINCREMENT, so SQLite assigns increasing ids and keeps their counter in
        // sqlite_sequence.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `latest_play_frequency` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `frequency_name` TEXT NOT NULL, `frequency_mode` TEXT NOT NULL, `frequency_play_time` TEXT NOT NULL, `frequency_cwrf_mode` TEXT NOT NULL, `frequency_selected` REAL NOT NULL, `frequency_reference_id` INTEGER NOT NULL, `frequency_reference_type` TEXT NOT NULL, `frequency_start_play_time` INTEGER NOT NULL, `frequency_stop_play_time` INTEGER NOT NULL, `frequency_play_status` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `latest_selected_frequency` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `last_frequency_selected_reference_id` INTEGER NOT NULL, `last_frequency_selected_reference_type` TEXT NOT NULL, `last_frequency_selected_datetime` INTEGER NOT NULL, `last_frequency_selected_title` TEXT NOT NULL, `last_frequency_selected_obj` TEXT NOT NULL)");
        // Room's bookkeeping table; INSERT OR REPLACE on the fixed key 42 keeps exactly one hash
        // row however often this runs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1ddfc6e802af2f37e97dc5af8cdbf643')");
      }

      // Drops only the four entity tables and leaves room_master_table in place, then tells each
      // registered callback about the destructive migration in registration order.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `frequency`");
        _db.execSQL("DROP TABLE IF EXISTS `developer_program`");
        _db.execSQL("DROP TABLE IF EXISTS `latest_play_frequency`");
        _db.execSQL("DROP TABLE IF EXISTS `latest_selected_frequency`");
        // mCallbacks is null when no callbacks were registered; the size is read once before the
        // loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after a new database file has been created, so callbacks may seed data into the
      // freshly made tables.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase must be assigned before the tracker is initialized, because the tracker works on
      // this connection; user callbacks come last so they already see a working tracker.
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

      // Before any migration runs, removes the triggers Room uses to keep FTS tables in sync.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // No post-migration work is done here.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected TableInfo for each table and compares it with the one read from the
      // database; the first mismatch returns an invalid result naming the table, its entity class,
      // and both layouts, and later tables are not checked. Each Column gives name, type affinity,
      // NOT NULL flag, primary-key position (1 for id, 0 otherwise) and a null default.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 15 matches the fifteen columns in the frequency CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsFrequency = new HashMap<String, TableInfo.Column>(15);
        _columnsFrequency.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrequency.put("frequency_color", new TableInfo.Column("frequency_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrequency.put("frequency_title", new TableInfo.Column("frequency_title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrequency.put("frequency_mode", new TableInfo.Column("frequency_mode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrequency.put("frequency_cw_rf", new TableInfo.Column("frequency_cw_rf", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrequency.put("frequency_amplitude", new TableInfo.Column("frequency_amplitude", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrequency.put("frequency_volume", new TableInfo.Column("frequency_volume", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrequency.put("frequency_time", new TableInfo.Column("frequency_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrequency.put("frequency_data_ref_id", new TableInfo.Column("frequency_data_ref_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrequency.put("frequency_data_ref_type", new TableInfo.Column("frequency_data_ref_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrequency.put("frequency_set", new TableInfo.Column("frequency_set", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrequency.put("frequency_play", new TableInfo.Column("frequency_play", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrequency.put("frequency_raw_id", new TableInfo.Column("frequency_raw_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrequency.put("frequency_current_lng", new TableInfo.Column("frequency_current_lng", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrequency.put("frequency_save_holder", new TableInfo.Column("frequency_save_holder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets because the table declares no foreign keys or indices; adding one in the
        // CREATE statement without adding it here makes validation fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFrequency = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFrequency = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFrequency = new TableInfo("frequency", _columnsFrequency, _foreignKeysFrequency, _indicesFrequency);
        // Reads the live table structure from the database; a missing table yields info with no
        // columns, which fails the equality check.
        final TableInfo _existingFrequency = TableInfo.read(_db, "frequency");
        if (!_infoFrequency.equals(_existingFrequency)) {
          return new RoomOpenHelper.ValidationResult(false, "frequency(com.example.rifeprojectv2.data.model.FrequencyItemDataModel).\n"
                  + " Expected:\n" + _infoFrequency + "\n"
                  + " Found:\n" + _existingFrequency);
        }
        // Capacity 22 is id plus name plus the twenty frequency columns.
        final HashMap<String, TableInfo.Column> _columnsDeveloperProgram = new HashMap<String, TableInfo.Column>(22);
        _columnsDeveloperProgram.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeveloperProgram.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeveloperProgram.put("frequency_1", new TableInfo.Column("frequency_1", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeveloperProgram.put("frequency_2", new TableInfo.Column("frequency_2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeveloperProgram.put("frequency_3", new TableInfo.Column("frequency_3", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeveloperProgram.put("frequency_4", new TableInfo.Column("frequency_4", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeveloperProgram.put("frequency_5", new TableInfo.Column("frequency_5", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeveloperProgram.put("frequency_6", new TableInfo.Column("frequency_6", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeveloperProgram.put("frequency_7", new TableInfo.Column("frequency_7", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeveloperProgram.put("frequency_8", new TableInfo.Column("frequency_8", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeveloperProgram.put("frequency_9", new TableInfo.Column("frequency_9", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeveloperProgram.put("frequency_10", new TableInfo.Column("frequency_10", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeveloperProgram.put("frequency_11", new TableInfo.Column("frequency_11", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeveloperProgram.put("frequency_12", new TableInfo.Column("frequency_12", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeveloperProgram.put("frequency_13", new TableInfo.Column("frequency_13", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeveloperProgram.put("frequency_14", new TableInfo.Column("frequency_14", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeveloperProgram.put("frequency_15", new TableInfo.Column("frequency_15", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeveloperProgram.put("frequency_16", new TableInfo.Column("frequency_16", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeveloperProgram.put("frequency_17", new TableInfo.Column("frequency_17", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeveloperProgram.put("frequency_18", new TableInfo.Column("frequency_18", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeveloperProgram.put("frequency_19", new TableInfo.Column("frequency_19", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeveloperProgram.put("frequency_20", new TableInfo.Column("frequency_20", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeveloperProgram = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeveloperProgram = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeveloperProgram = new TableInfo("developer_program", _columnsDeveloperProgram, _foreignKeysDeveloperProgram, _indicesDeveloperProgram);
        // Same comparison as for frequency, now for the twenty-two developer_program columns.
        final TableInfo _existingDeveloperProgram = TableInfo.read(_db, "developer_program");
        if (!_infoDeveloperProgram.equals(_existingDeveloperProgram)) {
          return new RoomOpenHelper.ValidationResult(false, "developer_program(com.example.rifeprojectv2.data.model.DeveloperProgramDataModel).\n"
                  + " Expected:\n" + _infoDeveloperProgram + "\n"
                  + " Found:\n" + _existingDeveloperProgram);
        }
        // Eleven columns; id's primary-key position 1 matches the AUTOINCREMENT key in the CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsLatestPlayFrequency = new HashMap<String, TableInfo.Column>(11);
        _columnsLatestPlayFrequency.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLatestPlayFrequency.put("frequency_name", new TableInfo.Column("frequency_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLatestPlayFrequency.put("frequency_mode", new TableInfo.Column("frequency_mode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLatestPlayFrequency.put("frequency_play_time", new TableInfo.Column("frequency_play_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLatestPlayFrequency.put("frequency_cwrf_mode", new TableInfo.Column("frequency_cwrf_mode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLatestPlayFrequency.put("frequency_selected", new TableInfo.Column("frequency_selected", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLatestPlayFrequency.put("frequency_reference_id", new TableInfo.Column("frequency_reference_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLatestPlayFrequency.put("frequency_reference_type", new TableInfo.Column("frequency_reference_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLatestPlayFrequency.put("frequency_start_play_time", new TableInfo.Column("frequency_start_play_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLatestPlayFrequency.put("frequency_stop_play_time", new TableInfo.Column("frequency_stop_play_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLatestPlayFrequency.put("frequency_play_status", new TableInfo.Column("frequency_play_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLatestPlayFrequency = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLatestPlayFrequency = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLatestPlayFrequency = new TableInfo("latest_play_frequency", _columnsLatestPlayFrequency, _foreignKeysLatestPlayFrequency, _indicesLatestPlayFrequency);
        // A changed column type, for example REAL read back as TEXT, makes this comparison unequal
        // and the open fails with the message below.
        final TableInfo _existingLatestPlayFrequency = TableInfo.read(_db, "latest_play_frequency");
        if (!_infoLatestPlayFrequency.equals(_existingLatestPlayFrequency)) {
          return new RoomOpenHelper.ValidationResult(false, "latest_play_frequency(com.example.rifeprojectv2.data.model.LastPlayDataModel).\n"
                  + " Expected:\n" + _infoLatestPlayFrequency + "\n"
                  + " Found:\n" + _existingLatestPlayFrequency);
        }
        // Six columns, with id as the only primary-key column.
        final HashMap<String, TableInfo.Column> _columnsLatestSelectedFrequency = new HashMap<String, TableInfo.Column>(6);
        _columnsLatestSelectedFrequency.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLatestSelectedFrequency.put("last_frequency_selected_reference_id", new TableInfo.Column("last_frequency_selected_reference_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLatestSelectedFrequency.put("last_frequency_selected_reference_type", new TableInfo.Column("last_frequency_selected_reference_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLatestSelectedFrequency.put("last_frequency_selected_datetime", new TableInfo.Column("last_frequency_selected_datetime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLatestSelectedFrequency.put("last_frequency_selected_title", new TableInfo.Column("last_frequency_selected_title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLatestSelectedFrequency.put("last_frequency_selected_obj", new TableInfo.Column("last_frequency_selected_obj", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLatestSelectedFrequency = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLatestSelectedFrequency = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLatestSelectedFrequency = new TableInfo("latest_selected_frequency", _columnsLatestSelectedFrequency, _foreignKeysLatestSelectedFrequency, _indicesLatestSelectedFrequency);
        final TableInfo _existingLatestSelectedFrequency = TableInfo.read(_db, "latest_selected_frequency");
        if (!_infoLatestSelectedFrequency.equals(_existingLatestSelectedFrequency)) {
          return new RoomOpenHelper.ValidationResult(false, "latest_selected_frequency(com.example.rifeprojectv2.data.model.LastSelectedFrequencyDataModel).\n"
                  + " Expected:\n" + _infoLatestSelectedFrequency + "\n"
                  + " Found:\n" + _existingLatestSelectedFrequency);
        }
        // All four tables matched, so no error message is attached.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1ddfc6e802af2f37e97dc5af8cdbf643", "ae024fdacc2b8c6b7832ff282060347d");
    // The configured name selects the database file; a null name gives an in-memory database in
    // SupportSQLiteOpenHelper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    // The factory from the Room configuration decides which SQLite helper implementation is used.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Both maps are empty because no FTS shadow tables or views exist; only the four listed table
   * names can be observed for changes.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "frequency","developer_program","latest_play_frequency","latest_selected_frequency");
  }

  /**
   * Deletes every row from all four tables in one transaction, so either all are cleared or none
   * is; the thread assertion throws if called on the main thread.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    // The writable database is fetched outside the try, so a failure here skips the transaction
    // and the cleanup entirely.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // DELETE without WHERE keeps the tables and schema; it does not reset the AUTOINCREMENT
      // counters stored in sqlite_sequence, so new rows in latest_play_frequency continue from the
      // old highest id.
      _db.execSQL("DELETE FROM `frequency`");
      _db.execSQL("DELETE FROM `developer_program`");
      _db.execSQL("DELETE FROM `latest_play_frequency`");
      _db.execSQL("DELETE FROM `latest_selected_frequency`");
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction whether or not the deletes succeeded; without
      // setTransactionSuccessful the deletes are rolled back.
      super.endTransaction();
      // The checkpoint only has a side effect, so the cursor it returns is closed at once to
      // release it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when this call was nested in
      // an outer transaction that is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking: once set, the field is returned without locking; inside the lock it is
   * checked again so two racing threads create only one instance, which is bound to this database.
   */
  @Override
  public FrequencySetDAO frequencyDAO() {
    if (_frequencySetDAO != null) {
      return _frequencySetDAO;
    } else {
      synchronized(this) {
        if(_frequencySetDAO == null) {
          _frequencySetDAO = new FrequencySetDAO_Impl(this);
        }
        return _frequencySetDAO;
      }
    }
  }

  /**
   * Same lazy single-instance pattern as frequencyDAO, sharing the lock on this database object.
   */
  @Override
  public DeveloperProgramDAO developerProgramDAO() {
    if (_developerProgramDAO != null) {
      return _developerProgramDAO;
    } else {
      synchronized(this) {
        if(_developerProgramDAO == null) {
          _developerProgramDAO = new DeveloperProgramDAO_Impl(this);
        }
        return _developerProgramDAO;
      }
    }
  }
}
