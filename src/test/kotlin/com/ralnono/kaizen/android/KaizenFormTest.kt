/*
 * Robolectric tests of the kaizen detail form, run with native graphics so picked images can be
 * decoded. Each test resets process state and stores the reference lists. It then reaches the form
 * through Add New on a signed-in dashboard or through a row in the pending or submitted list.
 * Photos come from answering the form's ACTION_GET_CONTENT request with a PNG written to the cache
 * directory, and team members from clicking rows in the picker screen the form starts. The asserts
 * read back what the Portal recorded: the kaizen JSON, the stored photo bytes and the order of the
 * kaizens/ calls.
 */
package com.ralnono.kaizen.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.ralnono.kaizen.android.constant.Singleton
import com.ralnono.kaizen.android.ui.activity.DashboardActivity
import com.ralnono.kaizen.android.ui.activity.KaizenDetailActivity
import com.skydoves.powerspinner.PowerSpinnerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import portal.Portal
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** Native graphics: the form decodes picked photos with ImageDecoder (ImageView.setImageURI). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class KaizenFormTest {
    private lateinit var portal: Portal

    @Before
    fun setUp() {
        portal = resetProcessState()
        // The reference lists are stored before any form opens, since newKaizen waits for the
        // plant field to be filled from them.
        storeReferenceLists()
    }

    /**
     * Builds an in-memory PNG of a blank RGB image, 40 by 60 by default, used both as a picked
     * gallery file and as photo bytes held by the portal.
     */
    private fun png(width: Int = 40, height: Int = 60) =
        ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

    /**
     * Opens a blank form as a user would, through Add New and then the activity it started, and
     * returns only once the plant field has text, since the defaults arrive after the first frame.
     */
    private fun newKaizen(): ActivityController<Activity> {
        launchSignedIn(portal).get().findViewById<View>(R.id.btnAddNewKaizen).performClick()
        val controller = startNextActivity()
        assertTrue(idleUntil { controller.get().findViewById<TextView>(R.id.edtPlant).text.isNotEmpty() })
        return controller
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Fills every free-text field and three choice spinners; month index 4 is stored as May, as
     * the save test checks.
     */
    private fun fill(detail: Activity) {
        detail.type(R.id.edtProblem, "Scrap at cutter")
        detail.type(R.id.edtRootCause, "Blunt blade")
        detail.type(R.id.edtSolution, "Blade change every shift")
        detail.type(R.id.edtBenefits, "Less scrap")
        detail.type(R.id.edtMachineLine, "Cutter 3")
        detail.type(R.id.edtRemarks, "All cutters")
        detail.findViewById<PowerSpinnerView>(R.id.edtPokaYoke).selectItemByIndex(0)
        detail.findViewById<PowerSpinnerView>(R.id.edtMonthOfExecution).selectItemByIndex(4)
        detail.findViewById<PowerSpinnerView>(R.id.edtYearOfExecution).selectItemByIndex(2)
    }

    /**
     * Clicks a row of the latest AlertDialog's list, building the row view through its adapter,
     * then idles the main looper so the click handler has run before the next step.
     */
    private fun chooseInDialog(position: Int) {
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the photo, picks the gallery in the picker and answers with an image file, as the gallery would. */
    private fun pickPhoto(detail: KaizenDetailActivity, imageView: Int, name: String, change: Boolean = false) {
        detail.findViewById<View>(imageView).performClick()
        // When a photo is already set, the first dialog offers View or Change, and index 1 picks
        // Change before the source picker appears.
        if (change) chooseInDialog(1)
        chooseInDialog(1)
        // receiveResult pairs the result with this recorded request, so the request has to be read
        // here first.
        val request = shadowOf(detail).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        val picked = File(detail.cacheDir, name).apply { writeBytes(png()) }
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
    }

    private fun pickBothPhotos(detail: KaizenDetailActivity) {
        pickPhoto(detail, R.id.imgBefore, "before.png")
        pickPhoto(detail, R.id.imgAfter, "after.png")
        // Compression runs in the background and swaps each file for one named compressed_, so
        // both are awaited before anything is saved.
        assertTrue(idleUntil { detail.beforePhoto!!.name.startsWith("compressed_") && detail.afterPhoto!!.name.startsWith("compressed_") })
    }

    @Test
    fun aPickedPhotoIsCompressedAndShownAndAnExistingOneOffersViewOrChange() {
        val detail = newKaizen().get() as KaizenDetailActivity
        pickPhoto(detail, R.id.imgBefore, "before.png")
        assertTrue(idleUntil { detail.beforePhoto!!.name.startsWith("compressed_") })
        // The compressed file starts with 0xFF 0xD8, the JPEG start marker, so the PNG was
        // re-encoded and not just copied.
        assertTrue(detail.beforePhoto!!.readBytes().let { it[0] == 0xFF.toByte() && it[1] == 0xD8.toByte() })
        assertTrue(idleUntil { detail.findViewById<ImageView>(R.id.imgBefore).drawable != null })

        // Tapping a photo that is already set shows the View/Change options instead of the source
        // picker.
        detail.findViewById<View>(R.id.imgBefore).performClick()
        val options = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("View Photo", options.listView.adapter.getItem(0).toString())
        assertEquals("Change Photo", options.listView.adapter.getItem(1).toString())
        chooseInDialog(0)
        val viewer = ShadowDialog.getLatestDialog()
        // Choosing View opens a dialog that is not an AlertDialog and is showing.
        assertTrue(viewer !is AlertDialog && viewer.isShowing)
    }

    @Test
    fun saveSendsTheFormAndBothPhotosThenReturnsToTheDashboard() {
        val detail = newKaizen().get() as KaizenDetailActivity
        fill(detail)
        // Spinner indexes map to portal ids: category index 2, plant 1 and segment 2 are stored as
        // 7, 2 and 12.
        detail.findViewById<PowerSpinnerView>(R.id.edtCategory).selectItemByIndex(2)
        detail.findViewById<PowerSpinnerView>(R.id.edtPlant).selectItemByIndex(1)
        detail.findViewById<PowerSpinnerView>(R.id.edtSegment).selectItemByIndex(2)
        pickBothPhotos(detail)
        detail.findViewById<View>(R.id.btnSave).performClick()
        assertTrue(idleUntil { detail.shownSheetText() == "Kaizen saved successfully." })

        // The last kaizen the portal holds is the one just saved.
        val stored = portal.kaizens.last()
        assertEquals("Scrap at cutter", stored["problem"].asString)
        assertEquals("May", stored["month_of_execution"].asString)
        assertEquals(listOf(7, 2, 12), listOf("category_id", "plant_id", "segment_id").map { stored[it].asInt })
        // Save leaves the status at 0; only submit sets it to 1, as the submit test checks.
        assertEquals(0, stored["status"].asInt)
        // The first team member, filled in when the blank form opened, is stored with id 1.
        assertEquals(1, stored.getAsJsonArray("team_members")[0].asJsonObject["id"].asInt)
        assertEquals(2, portal.photos.size)
        // Photo fields hold portal URLs under /photos/, not local file paths.
        assertTrue(stored["before_photo"].asString.startsWith(portal.url + "/photos/"))
        assertTrue(stored["after_photo"].asString.startsWith(portal.url + "/photos/"))
        // The portal holds exactly the bytes of the compressed after photo.
        assertArrayEqualsFile(detail.afterPhoto!!, portal.photos.values.last())

        detail.clickInSheet(R.id.tvYes)
        assertEquals(DashboardActivity::class.java.name, nextStartedClass())
    }

    /**
     * contentEquals compares the bytes, not the array references.
     */
    private fun assertArrayEqualsFile(file: File, bytes: ByteArray) = assertTrue(file.readBytes().contentEquals(bytes))

    @Test
    fun submitValidatesInFormOrderThenSavesUploadsAndSubmits() {
        val detail = newKaizen().get() as KaizenDetailActivity
        detail.findViewById<View>(R.id.btnSubmit).performClick()
        // Validation stops at the first missing field, the problem, and shows a single sheet.
        assertEquals("Please enter the problem.", detail.shownSheetText())
        // The main looper is advanced ten seconds so any delayed work from that sheet has run
        // before the next attempt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        fill(detail)
        detail.findViewById<View>(R.id.btnSubmit).performClick()
        // With the text fields filled, the next missing item in form order is the before photo,
        // and no kaizens/ call has gone out, so a failed validation never reaches the portal.
        assertEquals("Please add a before photo.", detail.shownSheetText())
        assertFalse(portal.calls.any { it.startsWith("kaizens/") })

        pickBothPhotos(detail)
        detail.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("Are you sure you want to submit this kaizen? It cannot be changed afterwards.", detail.shownSheetText())
        detail.clickInSheet(R.id.tvYes)
        assertTrue(idleUntil { detail.shownSheetText()!!.endsWith("submitted successfully.") })

        val stored = portal.kaizens.last()
        // A new kaizen is submitted in a fixed order, each call once: save, upload the before
        // photo, upload the after photo, then submit.
        assertEquals(listOf("kaizens/save", "kaizens/update-before-photo", "kaizens/update-after-photo", "kaizens/submit"),
            portal.calls.filter { it.startsWith("kaizens/") })
        assertEquals(1, stored["status"].asInt)
        assertTrue(stored["submitted_on"].asString.isNotEmpty())
        // The success message names the display_id the portal assigned, which is why the wait
        // above matched only its ending.
        assertEquals("Kaizen ${stored["display_id"].asString} submitted successfully.", detail.shownSheetText())
    }

    /** Opens the picker that the form asked for and picks the member at that position. */
    private fun pickMember(form: ActivityController<Activity>, position: Int, expectedCount: Int) {
        val picker = startNextActivity().get()
        val list = picker.findViewById<RecyclerView>(R.id.rvTeamMembers)
        // The expected count is how many candidates the picker lists at that moment: 3 for the
        // first add, then 2 once members are taken.
        assertTrue(idleUntil { list.adapter!!.itemCount == expectedCount })
        // The list is measured and laid out by hand so its rows get view holders that can be
        // clicked.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        assertTrue(picker.isFinishing)
        // Pausing and resuming the form is how it picks up the chosen member on return, and the
        // member fields are only asserted after it.
        form.pause().resume()
    }

    @Test
    fun teamMembersAreAddedUpToThreeEditedAndDeleted() {
        val form = newKaizen()
        val detail = form.get() as KaizenDetailActivity
        detail.findViewById<View>(R.id.clAddTeamMember).performClick()
        // Position 0 of three candidates fills slot 2 as Ben Okafor [E1002].
        pickMember(form, 0, 3)
        assertEquals("Ben Okafor [E1002]", detail.text(R.id.edtTeamMember2))
        detail.findViewById<View>(R.id.clAddTeamMember).performClick()
        pickMember(form, 0, 2)
        assertEquals("Chen Li [E1003]", detail.text(R.id.edtTeamMember3))
        // With three members present the add row is hidden.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.clAddTeamMember).visibility)

        // performClick still runs the hidden row's listener, which shows the limit message and
        // starts no picker.
        detail.findViewById<View>(R.id.clAddTeamMember).performClick()
        assertEquals("Not more than 3 team members are allowed.", detail.shownSheetText())
        assertNull(nextStartedClass())
        assertEquals(3, Singleton.objKaizen.team_members!!.size)

        // Editing slot 1 replaces that member in place, giving ids 4, 2 and 3 in that order.
        detail.findViewById<View>(R.id.imgEditTeamMember1).performClick()
        pickMember(form, 1, 2)
        assertEquals("Dara Singh [E2004]", detail.text(R.id.edtTeamMember1))
        assertEquals(listOf(4, 2, 3), Singleton.objKaizen.team_members!!.take(3).map { it.id })

        // Each delete asks for confirmation; after deleting 3 and then 2, only the edited member
        // with id 4 is left and the add row shows again.
        detail.findViewById<View>(R.id.imgDeleteTeamMember3).performClick()
        detail.clickInSheet(R.id.tvYes)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.clTeamMember3).visibility)
        detail.findViewById<View>(R.id.imgDeleteTeamMember2).performClick()
        detail.clickInSheet(R.id.tvYes)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.clTeamMember2).visibility)
        assertEquals(4, Singleton.objKaizen.team_members!!.first().id)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.clAddTeamMember).visibility)
    }

    @Test
    fun aPendingKaizenOpensWithItsValuesAndSavesItsChanges() {
        // A photo is placed on the portal and linked from the first kaizen, id 101, so opening
        // that kaizen from the pending list should fetch it.
        portal.photos["/photos/101-before-1.png"] = png()
        portal.kaizens.first().addProperty("before_photo", portal.url + "/photos/101-before-1.png")
        openListRow(portal, R.id.btnViewPending, R.id.rvPendingKaizen).performClick()
        val detail = startNextActivity().get()
        // Category and segment names appear only after the stored ids are resolved against the
        // reference lists, so the test waits for them.
        assertTrue(idleUntil { detail.text(R.id.edtCategory) == "Quality" && detail.text(R.id.edtSegment) == "Axles" })

        assertEquals("Kaizen Detail", detail.text(R.id.tvNavTitle))
        assertEquals("Oil leak at press 4", detail.text(R.id.edtProblem))
        assertEquals("Chennai", detail.text(R.id.edtPlant))
        assertEquals("No", detail.text(R.id.edtPokaYoke))
        assertEquals("All presses", detail.text(R.id.edtRemarks))
        assertEquals("Ben Okafor [E1002]", detail.text(R.id.edtTeamMember2))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.clTeamMember2).visibility)
        // The before photo is fetched from its portal path.
        assertTrue(idleUntil { "/photos/101-before-1.png" in portal.calls })

        detail.type(R.id.edtProblem, "Oil leak at press 4 and 5")
        detail.findViewById<View>(R.id.btnSave).performClick()
        assertTrue(idleUntil { (detail as KaizenDetailActivity).shownSheetText() == "Kaizen saved successfully." })
        val stored = portal.kaizens.first { it["id"].asInt == 101 }
        assertEquals("Oil leak at press 4 and 5", stored["problem"].asString)
        // Untouched fields keep their values, so the category id stays 6.
        assertEquals(6, stored["category_id"].asInt)
        assertEquals(0, stored["status"].asInt)
    }

    @Test
    fun aPendingKaizenWithOnlyANewBeforePhotoUploadsItAndIsSubmitted() {
        // Kaizen 101 starts with both photos already on the portal.
        listOf("before", "after").forEach {
            portal.photos["/photos/101-$it-2.png"] = png()
            portal.kaizens.first().addProperty("${it}_photo", portal.url + "/photos/101-$it-2.png")
        }
        openListRow(portal, R.id.btnViewPending, R.id.rvPendingKaizen).performClick()
        val detail = startNextActivity().get() as KaizenDetailActivity
        assertTrue(idleUntil { detail.text(R.id.edtCategory) == "Quality" })
        // Only the before photo is replaced, and change = true goes through the View/Change dialog
        // first.
        pickPhoto(detail, R.id.imgBefore, "before.png", change = true)
        assertTrue(idleUntil { detail.beforePhoto!!.name.startsWith("compressed_") })
        // Calls made while opening are cleared so the check below sees only what submit sends.
        portal.calls.clear()
        detail.findViewById<View>(R.id.btnSubmit).performClick()
        detail.clickInSheet(R.id.tvYes)
        assertTrue(idleUntil { detail.shownSheetText()?.endsWith("submitted successfully.") == true })
        // For an already saved kaizen whose after photo is unchanged, submit sends only the
        // before-photo upload and the submit call, with no save.
        assertEquals(listOf("kaizens/update-before-photo", "kaizens/submit"), portal.calls.filter { it.startsWith("kaizens/") })
        assertEquals(1, portal.kaizens.first { it["id"].asInt == 101 }["status"].asInt)
    }

    @Test
    fun aSubmittedKaizenOpensReadOnly() {
        // A row from the submitted list opens with every editable control disabled or hidden.
        openListRow(portal, R.id.btnViewSubmitted, R.id.rvSubmittedKaizen).performClick()
        val detail = startNextActivity().get()
        assertEquals("Loose guard on lathe", detail.text(R.id.edtProblem))
        assertFalse(detail.findViewById<View>(R.id.edtProblem).isEnabled)
        assertFalse(detail.findViewById<View>(R.id.edtCategory).isEnabled)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btnSave).visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btnSubmit).visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.clAddTeamMember).visibility)
    }
}
