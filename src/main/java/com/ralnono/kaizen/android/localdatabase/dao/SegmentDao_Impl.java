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
                return "INSERT OR REPLACE INTO `Segment` (`seq_number`,`name`,`id`,`active`,`type`,`isSelected`,`segment_id`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SegmentModel value) {
                stmt.bindLong(1, value.getSeq_number());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                stmt.bindLong(3, value.getId());
                final int _tmp;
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
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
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
            preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public LiveData<List<SegmentModel>> getAll() {
        final String _sql = "SELECT * from Segment";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return db.getInvalidationTracker().createLiveData(new String[]{"Segment"}, false, new Callable<List<SegmentModel>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<SegmentModel> call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfSeqNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "seq_number");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
                    final int _cursorIndexOfSegmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "segment_id");
                    final List<SegmentModel> _result = new ArrayList<SegmentModel>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final SegmentModel _item;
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
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        final boolean _tmpIsSelected;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelected);
                        _tmpIsSelected = _tmp_1 != 0;
                        final int _tmpSegment_id;
                        _tmpSegment_id = _cursor.getInt(_cursorIndexOfSegmentId);
                        _item = new SegmentModel(_tmpSeq_number,_tmpName,_tmpId,_tmpActive,_tmpType,_tmpIsSelected,_tmpSegment_id);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public LiveData<SegmentModel> getSelected() {
        final String _sql = "SELECT * FROM Segment WHERE isSelected = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return db.getInvalidationTracker().createLiveData(new String[]{"Segment"}, false, new Callable<SegmentModel>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public SegmentModel call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfSeqNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "seq_number");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
                    final int _cursorIndexOfSegmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "segment_id");
                    final SegmentModel _result;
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
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        final boolean _tmpIsSelected;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelected);
                        _tmpIsSelected = _tmp_1 != 0;
                        final int _tmpSegment_id;
                        _tmpSegment_id = _cursor.getInt(_cursorIndexOfSegmentId);
                        _result = new SegmentModel(_tmpSeq_number,_tmpName,_tmpId,_tmpActive,_tmpType,_tmpIsSelected,_tmpSegment_id);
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
    public LiveData<SegmentModel> getSegmentFromId(final int id) {
        final String _sql = "SELECT * FROM Segment WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        return db.getInvalidationTracker().createLiveData(new String[]{"Segment"}, false, new Callable<SegmentModel>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public SegmentModel call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfSeqNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "seq_number");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
                    final int _cursorIndexOfSegmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "segment_id");
                    final SegmentModel _result;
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
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        final boolean _tmpIsSelected;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelected);
                        _tmpIsSelected = _tmp_1 != 0;
                        final int _tmpSegment_id;
                        _tmpSegment_id = _cursor.getInt(_cursorIndexOfSegmentId);
                        _result = new SegmentModel(_tmpSeq_number,_tmpName,_tmpId,_tmpActive,_tmpType,_tmpIsSelected,_tmpSegment_id);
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
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
