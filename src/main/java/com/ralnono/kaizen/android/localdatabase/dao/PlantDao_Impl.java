/*
 * Persists PlantModel rows in the Plant table of a Room database and exposes them as observable
 * queries. The constructor builds an insert adapter and a shared delete statement bound to the
 * given database. insertAll runs the adapter inside a coroutine transaction, and deleteAll runs
 * the statement inside a blocking one. getAll, getSelected and getPlantFromId each wrap a query in
 * LiveData that runs again once the Plant table is invalidated, building PlantModel objects from
 * columns looked up by name.
 */
package com.ralnono.kaizen.android.localdatabase.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralnono.kaizen.android.model.PlantModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PlantDao_Impl implements PlantDao {
    // Database shared by the adapter, the delete statement and every query below.
    private final RoomDatabase db;

    // Insert compiled from createQuery and reused across insertAll calls; bind fills it once per
    // model.
    private final EntityInsertionAdapter<PlantModel> insertionAdapterOfPlantModel;

    // Reusable DELETE statement. deleteAll pairs each acquire with a release so the cached copy
    // can be handed out again.
    private final SharedSQLiteStatement preparedStmtOfDeleteAll;

    public PlantDao_Impl(RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapterOfPlantModel = new EntityInsertionAdapter<PlantModel>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR IGNORE skips any row whose primary or unique key conflicts, so
                // re-inserting an existing plant keeps the stored one.
                return "INSERT OR IGNORE INTO `Plant` (`name`,`id`,`isSelected`,`plant_id`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PlantModel value) {
                // Index 1 is name, matching the first column in createQuery. A null name becomes
                // SQL NULL, and the readers map it back to null.
                if (value.getName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getName());
                }
                // The indexes 2, 3 and 4 follow id, isSelected and plant_id in the insert's column
                // list, so both must change together.
                stmt.bindLong(2, value.getId());
                final int _tmp;
                // true is stored as 1 and false as 0.
                _tmp = value.isSelected() ? 1 : 0;
                stmt.bindLong(3, _tmp);
                stmt.bindLong(4, value.getPlant_id());
            }
        };
        this.preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Without a WHERE clause this empties the whole Plant table.
                final String _query = "DELETE FROM Plant";
                return _query;
            }
        };
    }

    @Override
    public Object insertAll(final List<PlantModel> data,
            final Continuation<? super Unit> continuation) {
        // Suspending insert seen from Java: Room runs the Callable on its transaction dispatcher
        // and resumes the continuation with Unit when done.
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // One transaction for the whole list. A throwing insert skips
                // setTransactionSuccessful, so endTransaction discards every row of this call.
                // Rows skipped for a key conflict do not count as a failure.
                db.beginTransaction();
                try {
                    insertionAdapterOfPlantModel.insert(data);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public void deleteAll() {
        // Throws if the thread is inside a suspending transaction, such as the one insertAll
        // opens, which this blocking delete could not join.
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = preparedStmtOfDeleteAll.acquire();
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Released in finally after the transaction ends, so a failed delete still frees the
            // cached statement.
            preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public LiveData<List<PlantModel>> getAll() {
        final String _sql = "SELECT * from Plant";
        // No arguments, so a count of zero. The pooled query is released in finalize, not after
        // each run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Only the Plant table is observed. An insert or delete there makes an active LiveData run
        // call again off the main thread, and the read runs outside a transaction.
        return db.getInvalidationTracker().createLiveData(new String[]{"Plant"}, false, new Callable<List<PlantModel>>() {
            @Override
            protected void finalize() {
                // Hands the query back to Room's pool once the Callable is garbage-collected.
                _statement.release();
            }

            @Override
            public List<PlantModel> call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    // Lookups by column name keep the mapping correct whatever order SELECT *
                    // returns. An absent column throws rather than reading a wrong field.
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
                    final int _cursorIndexOfPlantId = CursorUtil.getColumnIndexOrThrow(_cursor, "plant_id");
                    // Presized to the row count. With no rows the loop never runs and an empty
                    // list is emitted.
                    final List<PlantModel> _result = new ArrayList<PlantModel>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final PlantModel _item;
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final boolean _tmpIsSelected;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
                        // Nonzero means selected; for example a stored 1 gives true and 0 gives
                        // false.
                        _tmpIsSelected = _tmp != 0;
                        final int _tmpPlant_id;
                        _tmpPlant_id = _cursor.getInt(_cursorIndexOfPlantId);
                        // Argument order must match the PlantModel constructor: name, id,
                        // isSelected, plant_id.
                        _item = new PlantModel(_tmpName,_tmpId,_tmpIsSelected,_tmpPlant_id);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally covers exceptions from column lookups and reads as well.
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public LiveData<PlantModel> getSelected() {
        final String _sql = "SELECT * FROM Plant LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return db.getInvalidationTracker().createLiveData(new String[]{"Plant"}, false, new Callable<PlantModel>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public PlantModel call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
                    final int _cursorIndexOfPlantId = CursorUtil.getColumnIndexOrThrow(_cursor, "plant_id");
                    final PlantModel _result;
                    // Only the first row is read; which one is undefined because there is no
                    // ORDER BY. With an empty table the result is null.
                    if (_cursor.moveToFirst()) {
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final boolean _tmpIsSelected;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
                        _tmpIsSelected = _tmp != 0;
                        final int _tmpPlant_id;
                        _tmpPlant_id = _cursor.getInt(_cursorIndexOfPlantId);
                        _result = new PlantModel(_tmpName,_tmpId,_tmpIsSelected,_tmpPlant_id);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public LiveData<PlantModel> getPlantFromId(final int id) {
        final String _sql = "SELECT * FROM Plant WHERE id = ?";
        // One placeholder, so the query is acquired with one argument slot. The id is bound here
        // once and reused on each run, so another id needs a new getPlantFromId call.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        return db.getInvalidationTracker().createLiveData(new String[]{"Plant"}, false, new Callable<PlantModel>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public PlantModel call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
                    final int _cursorIndexOfPlantId = CursorUtil.getColumnIndexOrThrow(_cursor, "plant_id");
                    final PlantModel _result;
                    // No matching id gives null. If several rows share the id, only the first is
                    // turned into a PlantModel.
                    if (_cursor.moveToFirst()) {
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final boolean _tmpIsSelected;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
                        _tmpIsSelected = _tmp != 0;
                        final int _tmpPlant_id;
                        _tmpPlant_id = _cursor.getInt(_cursorIndexOfPlantId);
                        _result = new PlantModel(_tmpName,_tmpId,_tmpIsSelected,_tmpPlant_id);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    // Empty because plant columns are read and written directly as int, String or boolean, with no
    // type converter class.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
