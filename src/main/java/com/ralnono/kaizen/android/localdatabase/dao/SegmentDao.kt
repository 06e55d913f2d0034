/*
 * Room queries over tbl_segment, with observable reads, a bulk insert that ignores conflicts and a
 * delete of every row.
 */
package com.ralnono.kaizen.android.localdatabase.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralnono.kaizen.android.model.SegmentModel

@Dao
interface SegmentDao {
    @Query("SELECT * FROM tbl_segment")
    fun getAll(): LiveData<List<SegmentModel>>

    @Query("SELECT * FROM tbl_segment LIMIT 1")
    fun getSelected(): LiveData<SegmentModel>

    @Query("SELECT * FROM tbl_segment WHERE catid =:id")
    fun getSegmentFromId(id:Int): LiveData<SegmentModel>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(data: List<SegmentModel>)

    /**
     * This is not a suspend function, so Room rejects it on the main thread by default; callers
     * must run it on a background dispatcher.
     */
    @Query("DELETE FROM tbl_segment")
    fun deleteAll()
}
