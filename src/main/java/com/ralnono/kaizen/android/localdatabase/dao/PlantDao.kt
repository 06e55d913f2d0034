/*
 * Room queries over tbl_plant, shaped like the category DAO; the lookup by id matches this table's
 * catid column.
 */
package com.ralnono.kaizen.android.localdatabase.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralnono.kaizen.android.model.PlantModel

@Dao
interface PlantDao {
    @Query("SELECT * FROM tbl_plant")
    fun getAll(): LiveData<List<PlantModel>>

    /**
     * There is no ORDER BY, so which row comes back is left to SQLite; emits null while the table
     * is empty.
     */
    @Query("SELECT * FROM tbl_plant LIMIT 1")
    fun getSelected(): LiveData<PlantModel>

    @Query("SELECT * FROM tbl_plant WHERE catid =:id")
    fun getPlantFromId(id:Int): LiveData<PlantModel>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(data: List<PlantModel>)

    @Query("DELETE FROM tbl_plant")
    fun deleteAll()
}
