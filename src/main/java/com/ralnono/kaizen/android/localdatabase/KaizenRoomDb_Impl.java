/*
 * Room's concrete database: createOpenHelper gives SQLite a schema-version-1 delegate that creates
 * or drops the three tables and, on each open, keeps the connection and starts invalidation
 * tracking. The DAO getters build each DAO once per database instance, and clearAllTables empties
 * every table in one transaction. TABLES is the single list that dropping, clearing and change
 * tracking all walk.
 */
package com.ralnono.kaizen.android.localdatabase;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.ralnono.kaizen.android.localdatabase.dao.CategoryDao;
import com.ralnono.kaizen.android.localdatabase.dao.CategoryDao_Impl;
import com.ralnono.kaizen.android.localdatabase.dao.PlantDao;
import com.ralnono.kaizen.android.localdatabase.dao.PlantDao_Impl;
import com.ralnono.kaizen.android.localdatabase.dao.SegmentDao;
import com.ralnono.kaizen.android.localdatabase.dao.SegmentDao_Impl;

/**
 * The Room database that Room.databaseBuilder finds by name: tables Category, Plant and Segment
 * with the columns that the DAO implementations bind, id the primary key of each.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class KaizenRoomDb_Impl extends KaizenRoomDb {
    // A table missing from this array would not be dropped, cleared or watched for changes.
    private static final String[] TABLES = {"Category", "Plant", "Segment"};

    // volatile, so a DAO assigned inside the synchronized block is seen by threads reading it on
    // the unlocked check in the getter.
    private volatile CategoryDao _categoryDao;

    private volatile PlantDao _plantDao;

    private volatile SegmentDao _segmentDao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // 1 is the schema version; the two string arguments are the identity and legacy hashes
        // that Room checks against the one stored in the database file.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                // In all three tables name is the only nullable column and id is the primary key.
                db.execSQL("CREATE TABLE IF NOT EXISTS `Category` (`seq_number` INTEGER NOT NULL, `name` TEXT, `id` INTEGER NOT NULL, `active` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL, `category_id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `Plant` (`name` TEXT, `id` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL, `plant_id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `Segment` (`seq_number` INTEGER NOT NULL, `name` TEXT, `id` INTEGER NOT NULL, `active` INTEGER NOT NULL, `type` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL, `segment_id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                mDatabase = db;
                // Runs on every open, not only on creation, so change tracking is set up on the
                // connection actually in use.
                internalInitInvalidationTracker(db);
            }
        }, "kaizen-room-db-1", "kaizen-room-db-1");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, TABLES);
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, since this deletes synchronously.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // If any DELETE throws, setTransactionSuccessful is skipped and endTransaction rolls
            // back, so no table is left half cleared.
            super.beginTransaction();
            for (String table : TABLES) {
                _db.execSQL("DELETE FROM `" + table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public CategoryDao categoryDao() {
        // Double-checked locking: the second null check inside the lock stops two threads that
        // both saw null from creating two DAOs.
        if (_categoryDao == null) {
            synchronized (this) {
                if (_categoryDao == null) {
                    _categoryDao = new CategoryDao_Impl(this);
                }
            }
        }
        return _categoryDao;
    }

    @Override
    public PlantDao plantDao() {
        if (_plantDao == null) {
            synchronized (this) {
                if (_plantDao == null) {
                    _plantDao = new PlantDao_Impl(this);
                }
            }
        }
        return _plantDao;
    }

    @Override
    public SegmentDao segmentDao() {
        if (_segmentDao == null) {
            synchronized (this) {
                if (_segmentDao == null) {
                    _segmentDao = new SegmentDao_Impl(this);
                }
            }
        }
        return _segmentDao;
    }
}
