/*
 * Reads and writes the Segment table: batches are inserted in a transaction from a coroutine,
 * deleteAll runs a shared prepared DELETE, and all three queries go through createLiveData, which
 * maps cursor rows to SegmentModel and then passes the list on unchanged or cut to its first
 * element. Room re-runs those queries whenever Segment is written.
 */
package com.ralnono.kaizen.android.localdatabase.dao;

import android.database.Cursor;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralnono.kaizen.android.model.SegmentModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SegmentDao_Impl implements SegmentDao {
    private final RoomDatabase db;

    private final EntityInsertionAdapter<SegmentModel> insertionAdapterOfSegmentModel;

    private final SharedSQLiteStatement preparedStmtOfDeleteAll;

    public SegmentDao_Impl(RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapterOfSegmentModel = new EntityInsertionAdapter<SegmentModel>(__db) {
            @Override
            public String createQuery() {
                // OR IGNORE skips a model whose id is already stored, keeping the old row instead
                // of failing or replacing it.
                return "INSERT OR IGNORE INTO `Segment` (`seq_number`,`name`,`id`,`active`,`type`,`isSelected`,`segment_id`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SegmentModel value) {
                // Indexes 1 to 7 follow the column order in the INSERT, so reordering either side
                // misbinds the values.
                stmt.bindLong(1, value.getSeq_number());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                stmt.bindLong(3, value.getId());
                final int _tmp;
                // Booleans are bound as 1 or 0; the reader in createLiveData turns any non-zero
                // back into true.
                _tmp = value.getActive() ? 1 : 0;
                stmt.bindLong(4, _tmp);
                stmt.bindLong(5, value.getType());
                final int _tmp_1;
                _tmp_1 = value.isSelected() ? 1 : 0;
                stmt.bindLong(6, _tmp_1);
                stmt.bindLong(7, value.getSegment_id());
            }
        };
        this.preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM Segment";
                return _query;
            }
        };
    }

    @Override
    public Object insertAll(final List<SegmentModel> data,
            final Continuation<? super Unit> continuation) {
        // true runs the callable as transactional work on Room's executor; the caller suspends
        // until it returns.
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // One transaction for the whole list: if any row throws, setTransactionSuccessful
                // is skipped and endTransaction rolls back every row.
                db.beginTransaction();
                try {
                    insertionAdapterOfSegmentModel.insert(data);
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
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = preparedStmtOfDeleteAll.acquire();
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Released after endTransaction in finally, so the shared statement is returned even
            // when the delete throws.
            preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public LiveData<List<SegmentModel>> getAll() {
        // The identity mapping returns all rows; an empty table gives an empty list, not null.
        return createLiveData(RoomSQLiteQuery.acquire("SELECT * from Segment", 0), _rows -> _rows);
    }

    @Override
    public LiveData<SegmentModel> getSelected() {
        // No WHERE or ORDER BY, so this is whichever row SQLite returns first, or null when the
        // table is empty.
        return createLiveData(RoomSQLiteQuery.acquire("SELECT * FROM Segment LIMIT 1", 0), SegmentDao_Impl::first);
    }

    @Override
    public LiveData<SegmentModel> getSegmentFromId(final int id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Segment WHERE id = ?", 1);
        _statement.bindLong(1, id);
        // id is the primary key, so at most one row matches; none gives null.
        return createLiveData(_statement, SegmentDao_Impl::first);
    }

    private <T> LiveData<T> createLiveData(final RoomSQLiteQuery _statement, final Function<List<SegmentModel>, T> _result) {
        // A write to Segment re-runs call() and posts the new result; false means the query does
        // not run in a transaction.
        return db.getInvalidationTracker().createLiveData(new String[]{"Segment"}, false, new Callable<T>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public T call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    // Columns are looked up by name on each run; a missing one throws rather than
                    // reading a wrong index.
                    final int _cursorIndexOfSeqNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "seq_number");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
                    final int _cursorIndexOfSegmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "segment_id");
                    final List<SegmentModel> _rows = new ArrayList<SegmentModel>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // Arguments must match SegmentModel's constructor order: seq_number, name,
                        // id, active, type, isSelected, segment_id.
                        _rows.add(new SegmentModel(_cursor.getInt(_cursorIndexOfSeqNumber),
                                _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName),
                                _cursor.getInt(_cursorIndexOfId), _cursor.getInt(_cursorIndexOfActive) != 0,
                                _cursor.getInt(_cursorIndexOfType), _cursor.getInt(_cursorIndexOfIsSelected) != 0,
                                _cursor.getInt(_cursorIndexOfSegmentId)));
                    }
                    return _result.apply(_rows);
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    private static SegmentModel first(List<SegmentModel> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
