/*
 * Robolectric tests of the Room-backed lists of plants, segments and categories, and of how a new
 * kaizen form takes its defaults from them. The private storeReferenceLists inserts two rows per
 * list through the ViewModel and joins each insert job, so later reads see the data. One test
 * reads the lists back through LiveData observers and a PlantRepo. The other sets
 * Singleton.userObj and opens a blank detail form to check its default fields.
 */
package com.ralnono.kaizen.android

import android.view.View
import android.widget.TextView
import com.ralnono.kaizen.android.constant.Singleton
import com.ralnono.kaizen.android.localdatabase.KaizenRoomDb
import com.ralnono.kaizen.android.localdatabase.repository.PlantRepo
import com.ralnono.kaizen.android.localdatabase.viewmodel.ViewModel
import com.ralnono.kaizen.android.model.CategoryModel
import com.ralnono.kaizen.android.model.PlantModel
import com.ralnono.kaizen.android.model.SegmentModel
import com.ralnono.kaizen.android.model.UserDetailResponse
import com.ralnono.kaizen.android.ui.activity.KaizenDetailActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalDatabaseTest {

    @Before
    fun setUp() {
        resetProcessState()
    }

    /**
     * runBlocking with join waits for each insert job, so the rows are written before the caller
     * goes on.
     */
    private fun storeReferenceLists(viewModel: ViewModel) = runBlocking {
        viewModel.insertPlant(arrayListOf(PlantModel("Pune", 1), PlantModel("Chennai", 2))).join()
        viewModel.insertSegment(arrayListOf(SegmentModel(1, "Axles", 10, true, 2), SegmentModel(2, "Brakes", 11, true, 1))).join()
        viewModel.insertCategory(arrayListOf(CategoryModel(1, "Safety", 5), CategoryModel(2, "Quality", 6))).join()
    }

    @Test
    fun roomStoresAndReadsBackTheThreeListsThroughTheViewModel() {
        val viewModel = ViewModel(RuntimeEnvironment.getApplication())
        storeReferenceLists(viewModel)
        // a second insert replaces the table; of two rows with one id the first is kept
        runBlocking { viewModel.insertPlant(arrayListOf(PlantModel("Pune", 1), PlantModel("Nashik", 3), PlantModel("Nashik East", 3))).join() }

        var plants: List<PlantModel>? = null
        var segments: List<SegmentModel>? = null
        var categories: List<CategoryModel>? = null
        var segment: SegmentModel? = null
        var firstPlant: PlantModel? = null
        // observeForever needs no lifecycle owner; each callback keeps the latest value, and
        // idleUntil below waits until all five have arrived.
        viewModel.allPlant.observeForever { plants = it }
        viewModel.allSegment.observeForever { segments = it }
        viewModel.allCategory.observeForever { categories = it }
        // The lookup uses 11, which matches the third field of the Brakes row, not its first
        // field, 2.
        viewModel.getSelectedSegment(11).observeForever { segment = it }
        PlantRepo(KaizenRoomDb.getDatabase(RuntimeEnvironment.getApplication()).plantDao()).getSelected().observeForever { firstPlant = it }
        assertTrue(idleUntil { plants != null && segments != null && categories != null && segment != null && firstPlant != null })

        assertEquals(listOf("Pune", "Nashik"), plants!!.map { it.name })
        assertEquals(listOf(SegmentModel(1, "Axles", 10, true, 2), SegmentModel(2, "Brakes", 11, true, 1)), segments)
        // The third CategoryModel argument is the id, so the list reads 5 and 6.
        assertEquals(listOf(5, 6), categories!!.map { it.id })
        assertEquals("Brakes", segment!!.name)
        assertEquals("Pune", firstPlant!!.name)

        // After deleteSegment the observed list turns empty, so the LiveData follows later changes
        // to the table.
        runBlocking { viewModel.deleteSegment().join() }
        assertTrue(idleUntil { segments!!.isEmpty() })
    }

    @Test
    fun newKaizenStartsWithTheUserAndTheDefaultsFromRoom() {
        storeReferenceLists(ViewModel(RuntimeEnvironment.getApplication()))
        // segment_id 11 matches the stored Brakes row, and the id, names and employee id make up
        // the first team member line.
        Singleton.userObj = UserDetailResponse(id = 7, first_name = "Ana", last_name = "Ruiz", employee_id = "E7", segment_id = 11)

        val detail = open(KaizenDetailActivity::class.java).get()
        fun text(id: Int) = detail.findViewById<TextView>(id).text.toString()
        assertTrue(idleUntil { text(R.id.edtPlant).isNotEmpty() && text(R.id.edtSegment).isNotEmpty() && text(R.id.edtCategory).isNotEmpty() })

        assertEquals("New Kaizen", text(R.id.tvNavTitle))
        assertEquals("Ana Ruiz [E7]", text(R.id.edtTeamMember1))
        // The user is the only team member of a new kaizen.
        assertEquals(7, Singleton.objKaizen.team_members!!.single().id)
        assertEquals("Yes", text(R.id.edtHorizontalDeployment))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.clRemarks).visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.clTeamMember2).visibility)
        // Plant and category default to the first rows stored, Pune and Safety.
        assertEquals("Pune", text(R.id.edtPlant))
        assertEquals("Safety", text(R.id.edtCategory))
        // the user's own segment is the default
        assertEquals("Brakes", text(R.id.edtSegment))
    }
}
