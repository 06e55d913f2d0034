/*
 * Gives screens one lifecycle-aware entry point to the three local tables. The init block gets
 * each DAO from the Room database, wraps it in its repository and exposes that repository's
 * LiveData of all rows. Writes are launched on viewModelScope with Dispatchers.IO, so they run off
 * the main thread and are cancelled when the ViewModel is cleared.
 */
package com.ralnono.kaizen.android.localdatabase.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.ralnono.kaizen.android.localdatabase.KaizenRoomDb
import com.ralnono.kaizen.android.localdatabase.repository.CategoryRepo
import com.ralnono.kaizen.android.localdatabase.repository.PlantRepo
import com.ralnono.kaizen.android.localdatabase.repository.SegmentRepo
import com.ralnono.kaizen.android.model.CategoryModel
import com.ralnono.kaizen.android.model.PlantModel
import com.ralnono.kaizen.android.model.SegmentModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ViewModel(application: Application):AndroidViewModel(application) {

    private val categoryRepo: CategoryRepo
    val allCategory : LiveData<List<CategoryModel>>

    private val plantRepo: PlantRepo
    val allPlant : LiveData<List<PlantModel>>

    private val segmentRepo: SegmentRepo
    val allSegment : LiveData<List<SegmentModel>>

    init {
        val dao = KaizenRoomDb.getDatabase(application).categoryDao()
        val segmentDao = KaizenRoomDb.getDatabase(application).segmentDao()
        val plantDao = KaizenRoomDb.getDatabase(application).plantDao()

        categoryRepo = CategoryRepo(dao)
        plantRepo = PlantRepo(plantDao)
        segmentRepo = SegmentRepo(segmentDao)

        allCategory = categoryRepo.allData
        allPlant = plantRepo.allData
        allSegment = segmentRepo.allData
    }

    /**
     * Returns the Job so a caller can join or cancel it; the table is emptied and then refilled,
     * so passing an empty list clears the categories.
     */
    fun insertCategory(data: ArrayList<CategoryModel>): Job = viewModelScope.launch(Dispatchers.IO) {
        categoryRepo.insert(data)
    }


    fun getSelectedCategory(id: Int): LiveData<CategoryModel> {
        return categoryRepo.getCategoryTypeFromId(id)
    }
    fun deleteCategory(): Job = viewModelScope.launch (Dispatchers.IO){
        categoryRepo.deleteData()
    }

    fun insertPlant(data: ArrayList<PlantModel>): Job = viewModelScope.launch(Dispatchers.IO) {
        plantRepo.insert(data)
    }


    /**
     * Each call builds a new LiveData; for example, getSelectedPlant(3) observes the tbl_plant row
     * whose catid is 3 and emits null while no such row exists.
     */
    fun getSelectedPlant(id: Int): LiveData<PlantModel> {
        return plantRepo.getPlantTypeFromId(id)
    }

    fun deletePlant(): Job = viewModelScope.launch (Dispatchers.IO){
        plantRepo.deleteData()
    }


    fun insertSegment(data: ArrayList<SegmentModel>): Job = viewModelScope.launch(Dispatchers.IO) {
        segmentRepo.insert(data)
    }


    fun getSelectedSegment(id: Int): LiveData<SegmentModel> {
        return segmentRepo.getSegmentTypeFromId(id)
    }
    /**
     * Dispatchers.IO is needed because the DAO's delete is not a suspend function.
     */
    fun deleteSegment(): Job = viewModelScope.launch (Dispatchers.IO){
        segmentRepo.deleteData()
    }

}
