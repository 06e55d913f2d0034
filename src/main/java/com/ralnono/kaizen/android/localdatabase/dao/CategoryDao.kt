/*
 * Room queries over tbl_category that return LiveData, which Room re-emits whenever the table
 * changes, plus a bulk insert and a delete of every row.
 */
package com.ralnono.kaizen.android.localdatabase.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralnono.kaizen.android.model.CategoryModel

@Dao
interface CategoryDao {
    @Query("SELECT * FROM tbl_category")
    fun getAll(): LiveData<List<CategoryModel>>

    @Query("SELECT * FROM tbl_category LIMIT 1")
    fun getSelected(): LiveData<CategoryModel>

    @Query("SELECT * FROM tbl_category WHERE catid =:id")
    fun getCategoryFromId(id:Int): LiveData<CategoryModel>

    /**
     * Rows whose key clashes with an existing row are skipped silently, so the earlier row with
     * that key is kept.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(data: List<CategoryModel>)

    @Query("DELETE FROM tbl_category")
    fun deleteAll()
}
