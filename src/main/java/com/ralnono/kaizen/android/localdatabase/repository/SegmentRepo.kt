/*
 * Segment counterpart of the other repositories, with one shared LiveData of all rows and an
 * insert that replaces the table.
 */
package com.ralnono.kaizen.android.localdatabase.repository

import androidx.lifecycle.LiveData
import com.ralnono.kaizen.android.localdatabase.dao.SegmentDao
import com.ralnono.kaizen.android.model.SegmentModel

class SegmentRepo(private val segmentDao: SegmentDao) {
    val allData: LiveData<List<SegmentModel>> = segmentDao.getAll()

    suspend fun insert(data: ArrayList<SegmentModel>) {
        segmentDao.deleteAll()
        segmentDao.insertAll(data)
    }
    /**
     * This call blocks and is not a suspend function; run it off the main thread, as the ViewModel
     * does with Dispatchers.IO.
     */
    fun deleteData(){
        segmentDao.deleteAll()
    }

    fun getSelected():LiveData<SegmentModel>{
        return segmentDao.getSelected()
    }

    fun getSegmentTypeFromId(id:Int):LiveData<SegmentModel>{
        return segmentDao.getSegmentFromId(id)
    }
}
