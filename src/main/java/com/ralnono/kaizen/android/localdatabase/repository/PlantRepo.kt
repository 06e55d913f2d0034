/*
 * Plant counterpart of the category repository, passing each call straight to its DAO.
 */
package com.ralnono.kaizen.android.localdatabase.repository

import androidx.lifecycle.LiveData
import com.ralnono.kaizen.android.localdatabase.dao.PlantDao
import com.ralnono.kaizen.android.model.PlantModel

class PlantRepo(private val plantDao: PlantDao) {
    val allData: LiveData<List<PlantModel>> = plantDao.getAll()

    /**
     * Because the table is cleared first, IGNORE only drops repeats within the passed list; of two
     * rows sharing a key, the first is kept.
     */
    suspend fun insert(data: ArrayList<PlantModel>) {
        plantDao.deleteAll()
        plantDao.insertAll(data)
    }
    fun deleteData(){
        plantDao.deleteAll()
    }

    fun getSelected():LiveData<PlantModel>{
        return plantDao.getSelected()
    }

    fun getPlantTypeFromId(id:Int):LiveData<PlantModel>{
        return plantDao.getPlantFromId(id)
    }
}
