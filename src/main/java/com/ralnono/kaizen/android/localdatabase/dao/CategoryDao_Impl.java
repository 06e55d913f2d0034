/*
 * Stores and reads CategoryModel rows in the Category table of a Room database. The constructor
 * builds two reusable pieces tied to the given database, an insert adapter and a delete statement.
 * insertAll uses the adapter inside a coroutine transaction, and deleteAll uses the statement
 * inside a blocking transaction on the calling thread. getAll, getSelected and getCategoryFromId
 * each wrap a query in LiveData that Room runs again after the Category table changes, and each
 * maps rows to CategoryModel by column name. Writes through insertAll or deleteAll therefore reach
 * active observers of the three queries with no extra calls.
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

import com.ralnono.kaizen.android.model.CategoryModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CategoryDao_Impl implements CategoryDao {
    // Database that every statement and query here runs against; the adapter and the delete
    // statement built in the constructor are bound to it as well.
    private final RoomDatabase db;

    // Compiles the insert from createQuery once and binds each model through bind, so every
    // insertAll call reuses it.
    private final EntityInsertionAdapter<CategoryModel> insertionAdapterOfCategoryModel;

    // Cached DELETE statement. Each acquire must be matched by a release, or later acquires
    // compile a fresh statement every time.
    private final SharedSQLiteStatement preparedStmtOfDeleteAll;

    public CategoryDao_Impl(RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapterOfCategoryModel = new EntityInsertionAdapter<CategoryModel>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR IGNORE skips any new row whose primary or unique key conflicts and
                // keeps the existing one. The placeholder order fixes the bind indexes below.
                return "INSERT OR IGNORE INTO `Category` (`seq_number`,`name`,`id`,`active`,`isSelected`,`category_id`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CategoryModel value) {
                // Bind indexes 1 to 6 must follow the column order in createQuery. Changing one
                // side alone stores values in the wrong columns.
                stmt.bindLong(1, value.getSeq_number());
                // A null name is stored as SQL NULL, and the readers below check isNull and turn
                // it back into null, so a missing name round-trips unchanged.
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                stmt.bindLong(3, value.getId());
                final int _tmp;
                // Booleans are stored as integers, true as 1 and false as 0.
                _tmp = value.getActive() ? 1 : 0;
                stmt.bindLong(4, _tmp);
                final int _tmp_1;
                // Example: a model with isSelected true binds 1 at index 5, and false binds 0.
                _tmp_1 = value.isSelected() ? 1 : 0;
                stmt.bindLong(5, _tmp_1);
                stmt.bindLong(6, value.getCategory_id());
            }
        };
        this.preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every Category row is removed.
                final String _query = "DELETE FROM Category";
                return _query;
            }
        };
    }

    @Override
    public Object insertAll(final List<CategoryModel> data,
            final Continuation<? super Unit> continuation) {
        // Java form of a Kotlin suspend function: the result reaches the caller through the
        // continuation. The Object returned comes from CoroutinesRoom.execute and not from the
        // Callable body. The true flag tells Room the Callable needs a transaction.
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // All rows go in one transaction. If any insert throws, setTransactionSuccessful
                // is skipped and endTransaction rolls back the whole list. Rows skipped for a key
                // conflict do not throw, so the other rows are still kept.
                db.beginTransaction();
                try {
                    insertionAdapterOfCategoryModel.insert(data);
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
        // Fails fast when called from inside a suspending transaction, such as the one insertAll
        // opens, because this blocking call cannot join it.
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = preparedStmtOfDeleteAll.acquire();
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // The statement is released after endTransaction, on success and on failure, so the
            // cached statement stays free for the next deleteAll.
            preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public LiveData<List<CategoryModel>> getAll() {
        final String _sql = "SELECT * from Category";
        // The query has no placeholders, so the argument count is zero. The query object comes
        // from Room's pool and goes back in finalize.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Watches only the Category table. Any write to it, including insertAll and deleteAll,
        // makes an active LiveData run call again. The false flag means the read itself is not
        // wrapped in a transaction.
        return db.getInvalidationTracker().createLiveData(new String[]{"Category"}, false, new Callable<List<CategoryModel>>() {
            @Override
            protected void finalize() {
                // Returns the pooled query once this Callable is garbage-collected. Nothing else
                // releases it while the LiveData may still query again.
                _statement.release();
            }

            @Override
            public List<CategoryModel> call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    // Columns are found by name, so the column order of SELECT * does not matter.
                    // A missing column throws instead of filling the wrong field.
                    final int _cursorIndexOfSeqNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "seq_number");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
                    final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
                    final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
                    // Capacity comes from the row count. An empty table gives an empty list, never
                    // null.
                    final List<CategoryModel> _result = new ArrayList<CategoryModel>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final CategoryModel _item;
                        final int _tmpSeq_number;
                        _tmpSeq_number = _cursor.getInt(_cursorIndexOfSeqNumber);
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final boolean _tmpActive;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfActive);
                        // Any nonzero stored value reads as true; for example 2 gives true and 0
                        // gives false.
                        _tmpActive = _tmp != 0;
                        final boolean _tmpIsSelected;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelected);
                        _tmpIsSelected = _tmp_1 != 0;
                        final int _tmpCategory_id;
                        _tmpCategory_id = _cursor.getInt(_cursorIndexOfCategoryId);
                        // Argument order must match the CategoryModel constructor, which takes the
                        // same six values that bind writes.
                        _item = new CategoryModel(_tmpSeq_number,_tmpName,_tmpId,_tmpActive,_tmpIsSelected,_tmpCategory_id);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closed on every path, including a failed column lookup, so no cursor is left
                    // open when call runs again.
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public LiveData<CategoryModel> getSelected() {
        final String _sql = "SELECT * FROM Category LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return db.getInvalidationTracker().createLiveData(new String[]{"Category"}, false, new Callable<CategoryModel>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public CategoryModel call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfSeqNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "seq_number");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
                    final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
                    final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
                    final CategoryModel _result;
                    // Only the first row is used; which one comes back is undefined because the
                    // query has no ORDER BY. With an empty table the LiveData emits null.
                    if (_cursor.moveToFirst()) {
                        final int _tmpSeq_number;
                        _tmpSeq_number = _cursor.getInt(_cursorIndexOfSeqNumber);
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final boolean _tmpActive;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfActive);
                        _tmpActive = _tmp != 0;
                        final boolean _tmpIsSelected;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelected);
                        _tmpIsSelected = _tmp_1 != 0;
                        final int _tmpCategory_id;
                        _tmpCategory_id = _cursor.getInt(_cursorIndexOfCategoryId);
                        _result = new CategoryModel(_tmpSeq_number,_tmpName,_tmpId,_tmpActive,_tmpIsSelected,_tmpCategory_id);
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
    public LiveData<CategoryModel> getCategoryFromId(final int id) {
        final String _sql = "SELECT * FROM Category WHERE id = ?";
        // One placeholder, so room for one argument. The id is bound once here and reused each
        // time call runs, so looking up another id needs a new getCategoryFromId call.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        return db.getInvalidationTracker().createLiveData(new String[]{"Category"}, false, new Callable<CategoryModel>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public CategoryModel call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfSeqNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "seq_number");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
                    final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
                    final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
                    final CategoryModel _result;
                    // If no row has this id the LiveData emits null. If several rows share it,
                    // only the first is mapped.
                    if (_cursor.moveToFirst()) {
                        final int _tmpSeq_number;
                        _tmpSeq_number = _cursor.getInt(_cursorIndexOfSeqNumber);
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final boolean _tmpActive;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfActive);
                        _tmpActive = _tmp != 0;
                        final boolean _tmpIsSelected;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelected);
                        _tmpIsSelected = _tmp_1 != 0;
                        final int _tmpCategory_id;
                        _tmpCategory_id = _cursor.getInt(_cursorIndexOfCategoryId);
                        _result = new CategoryModel(_tmpSeq_number,_tmpName,_tmpId,_tmpActive,_tmpIsSelected,_tmpCategory_id);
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

    // Returns no converter classes, since each column here is written and read as int, String or
    // boolean directly.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
