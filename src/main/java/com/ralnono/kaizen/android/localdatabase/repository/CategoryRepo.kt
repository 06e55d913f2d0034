/*
 * Wraps the category DAO so that callers replace the whole table at once and observe it through
 * one LiveData built at construction.
 */
package com.ralnono.kaizen.android.localdatabase.repository

import androidx.lifecycle.LiveData
import com.ralnono.kaizen.android.localdatabase.dao.CategoryDao
import com.ralnono.kaizen.android.model.CategoryModel

class CategoryRepo(private val categoryDao: CategoryDao) {
    val allData: LiveData<List<CategoryModel>> = categoryDao.getAll()

    /**
     * The delete runs first, so the list fully replaces the table; an empty list just clears it.
     */
    suspend fun insert(data: ArrayList<CategoryModel>) {
        categoryDao.deleteAll()
        categoryDao.insertAll(data)
    }
    fun deleteData(){
        categoryDao.deleteAll()
    }

    fun getSelected():LiveData<CategoryModel>{
        return categoryDao.getSelected()
    }

    fun getCategoryTypeFromId(id:Int):LiveData<CategoryModel>{
        return categoryDao.getCategoryFromId(id)
    }
}
