/*
 * Edits one kaizen record held in Singleton.objKaizen. setData fills the form from that record, or
 * starts a new record with the signed-in user as the first team member. Save or submit copies the
 * form back, posts it as JSON and uploads any changed before and after photos. Each network step
 * starts the next one from its LiveData observer. A record without a server id is saved first, so
 * the photo uploads carry the real id, and a submit ends with the record being posted again to the
 * submit endpoint. Dialogs answer through Bus events handled in listenRxBus, isShown keeps dialogs
 * from stacking, and team members are picked in TeamMembersActivity, with onResume redrawing the
 * row at Singleton.editButtonIndex.
 */
package com.ralnono.kaizen.android.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.ViewModelProvider
import com.ralnono.kaizen.android.R
import com.ralnono.kaizen.android.api.ApiViewModel
import com.ralnono.kaizen.android.constant.Constant
import com.ralnono.kaizen.android.constant.Singleton
import com.ralnono.kaizen.android.dialogs.OkAlertDialogFragment
import com.ralnono.kaizen.android.extension.getPref
import com.ralnono.kaizen.android.extension.getViewModel
import com.ralnono.kaizen.android.extension.hideKeyboard
import com.ralnono.kaizen.android.extension.showCustomAlert
import com.ralnono.kaizen.android.extension.showProgressLoader
import com.ralnono.kaizen.android.extension.loadImageFromURL
import com.ralnono.kaizen.android.helper.Logger
import com.ralnono.kaizen.android.localdatabase.viewmodel.ViewModel
import com.ralnono.kaizen.android.model.CategoryModel
import com.ralnono.kaizen.android.model.KaizenResponse
import com.ralnono.kaizen.android.model.PlantModel
import com.ralnono.kaizen.android.model.SegmentModel
import com.ralnono.kaizen.android.model.TeamMembersResponse
import com.ralnono.kaizen.android.rxevent.Bus
import com.bumptech.glide.Glide
import com.github.drjacky.imagepicker.ImagePicker
import com.github.drjacky.imagepicker.util.FileUtil
import com.google.gson.Gson
import com.skydoves.powerspinner.PowerSpinnerView
import com.stfalcon.imageviewer.StfalconImageViewer
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.Locale
import kotlinx.android.synthetic.main.activity_kaizen_detail.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * This class is the single click listener for the buttons, images and team-member rows, while the
 * spinners get their own lambdas in setClickListeners. Most state lives in Singleton.objKaizen,
 * which this screen reads when it opens and replaces after each successful record post.
 */
class KaizenDetailActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * These are events carried on Bus by the dialogs this screen opens. Every listener in
     * listenRxBus clears isShown for any value and acts only when data is "1".
     */
    data class OnSubmitKaizen(val data: String)
    /**
     * This event is the "no" answer of the delete dialogs, and its listener only frees isShown.
     */
    data class OnCancelNothing(val data: String)
    /**
     * Both success events go to the dashboard on "1". The result dialogs are built with only "1"
     * values, so closing either of them leaves this screen.
     */
    data class OnSuccessSubmit(val data: String)
    data class OnSuccessSave(val data: String)
    /**
     * These events confirm removal of the second or third team-member row.
     */
    data class OnTeamMember2Delete(val data: String)
    data class OnTeamMember3Delete(val data: String)

    /**
     * openViewer assigns this field, and its page-change listener reads it back.
     */
    private lateinit var viewer: StfalconImageViewer<String>
    lateinit var mViewModel: ViewModel
    /**
     * Every network call goes through this view model. Its callRunning LiveData drives the
     * progress loader and its onError LiveData drives the error alert.
     */
    lateinit var apiViewModel: ApiViewModel
    /**
     * These hold the current spinner selections. They are set by the list observers, the by-id
     * lookups or a spinner pick, and updateValuesInKaizenObject reads them, so each must be set
     * before save or submit.
     */
    lateinit var objSegment: SegmentModel
    lateinit var objCategory: CategoryModel
    lateinit var objPlant: PlantModel
    /**
     * This becomes true once a photo is picked on this screen, which means the local file must be
     * uploaded. It is never cleared, so only the early return in submitKaizenDataOnServer stops a
     * second upload after a finished submit.
     */
    private var isBeforeImageChanged = false
    private var isAfterImageChanged = false
    /**
     * This is true when a photo either came from the record's URL in setData or was picked here.
     * checkValidations requires both the before and after flags to be true.
     */
    private var isBeforeImageExist = false
    private var isAfterImageExist = false
    private var isBeforeImageSelected = false
    /**
     * There is one subscription per Bus event type, and onDestroy disposes each of them.
     */
    private var disposableData: Disposable? = null
    private var disposableDataDelete2: Disposable? = null
    private var disposableDataDelete3: Disposable? = null
    private var disposableDataSave: Disposable? = null
    private var disposableDataSubmit: Disposable? = null
    private var disposableDataNothing: Disposable? = null
    /**
     * These are local temporary copies of the picked photos. The launchers set them and the upload
     * methods send them.
     */
    var beforePhoto: File? = null
    var afterPhoto: File? = null
    /**
     * This flag stops a second dialog from opening while one is already up. A dialog-opening
     * method sets it, and every Bus listener clears it.
     */
    var isShown: Boolean = false
    /**
     * This is true on the submit path and false on the save path. The upload chain reads it to
     * decide whether to finish with a submit request or with the saved dialog.
     */
    private var isDataSubmitted: Boolean = false

    /**
     * These lists run in parallel: index n of allSegmentData is the object behind index n of
     * allSegmentString, which is what the spinner shows. A spinner index therefore maps straight
     * back to its object.
     */
    private var allSegmentData = ArrayList<SegmentModel>()
    private var allCategoryData = ArrayList<CategoryModel>()
    private var allPlantData = ArrayList<PlantModel>()
    private var allPlantString = ArrayList<String>()
    private var allCategoryString = ArrayList<String>()
    private var allSegmentString = ArrayList<String>()
    /**
     * This is the endpoint that submitKaizenDataOnServer posts to. It starts as the save endpoint
     * and switches to the submit endpoint during a submit, which is how the chain knows which step
     * it has reached.
     */
    private var kaizenDataUploadUrl: String = Constant.API_KAIZEN_SAVE_DATA
    private var IMAGE_RATIO_CONSTANT = 0.44

    /**
     * Both the edit icons and the team-member text fields open the member picker for the same row
     * index, from 0 to 2.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.btnSave -> {
                saveBtnPressed()
            }
            R.id.btnSubmit -> {
                submitBtnPressed()
            }
            R.id.imgAfter -> {
                imgAfterClicked()
            }
            R.id.imgBefore -> {
                imgBeforeClicked()
            }
            R.id.clAddTeamMember -> {
                btnAddNewTeamMemberPressed()
            }
            R.id.imgDeleteTeamMember2 -> {
                btnTeamMemberDelete2Pressed()
            }
            R.id.imgDeleteTeamMember3 -> {
                btnTeamMemberDelete3Pressed()
            }
            R.id.imgEditTeamMember1 -> {
                btnEditTeamMemberPressed(0)
            }
            R.id.imgEditTeamMember2 -> {
                btnEditTeamMemberPressed(1)
            }
            R.id.imgEditTeamMember3 -> {
                btnEditTeamMemberPressed(2)
            }
            R.id.edtTeamMember1 -> {
                btnEditTeamMemberPressed(0)
            }
            R.id.edtTeamMember2 -> {
                btnEditTeamMemberPressed(1)
            }
            R.id.edtTeamMember3 -> {
                btnEditTeamMemberPressed(2)
            }
        }
    }

    /**
     * The action bar is enabled for up navigation and then hidden, so going back is left to the
     * layout's btnBack.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kaizen_detail)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.hide()
        setUpActivity()
    }

    /**
     * The launcher is registered in a property initializer because registerForActivityResult must
     * be called before the activity is started. A successful pick marks the before photo as both
     * changed and present.
     */
    private val beforeLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    //Image Uri will not be null for RESULT_OK
                    val fileUri = result.data?.data!!
                    isBeforeImageChanged = true
                    isBeforeImageExist = true
                    // The picked content URI is copied into a local file so it can be compressed
                    // and then sent as a multipart file.
                    beforePhoto = FileUtil.getTempFile(this, fileUri)
                    // compressBeforePhoto runs on GlobalScope's default background dispatcher, and
                    // Glide loads the file only after that call returns.
                    GlobalScope.launch {
                        compressBeforePhoto(this@KaizenDetailActivity)
                        // Show the picked photo on the main thread
                        withContext(Dispatchers.Main) {
                            Glide.with(this@KaizenDetailActivity).load(beforePhoto).into(imgBefore)
                        }
                    }
                }

                else -> {
                    // Any result code other than RESULT_OK, cancel included, ends in a toast.
                    parseError(result)
                }
            }
        }


    /**
     * This follows the same flow as beforeLauncher, but for the after photo and imgAfter.
     */
    private val afterLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    //Image Uri will not be null for RESULT_OK
                    val fileUri = result.data?.data!!
                    isAfterImageChanged = true
                    isAfterImageExist = true
                    afterPhoto = FileUtil.getTempFile(this, fileUri)
                    GlobalScope.launch {
                        compressAfterPhoto(this@KaizenDetailActivity)
                        // Show the picked photo on the main thread
                        withContext(Dispatchers.Main) {
                            Glide.with(this@KaizenDetailActivity).load(afterPhoto).into(imgAfter)
                        }
                    }
                }

                else -> {
                    parseError(result)
                }
            }
        }

    /**
     * Click listeners are attached before setData runs, so a record with status 1 can remove the
     * image and spinner listeners it has just been given. For a stored record, the list observers
     * skip their defaults and setData's by-id lookups set the selections instead.
     */
    private fun setUpActivity() {
        Singleton.isDialogShowing = false
        mViewModel = getViewModel()
        apiViewModel = ViewModelProvider(this)[ApiViewModel::class.java]
        setClickListeners()
        val isShowBack = intent.getBooleanExtra(Constant.SHOW_BACK, true)
        getSegmentList()
        getCategoryList()
        getPlantList()
        setData()
        listenRxBus()
    }

    /**
     * Each spinner toggle hides the soft keyboard before it opens or closes its list, and touching
     * outside an open list closes that list.
     */
    private fun setClickListeners() {
        btnBack.setOnClickListener(this)
        btnSave.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        imgAfter.setOnClickListener(this)
        imgBefore.setOnClickListener(this)
        clAddTeamMember.setOnClickListener(this)
        imgEditTeamMember1.setOnClickListener(this)
        imgEditTeamMember2.setOnClickListener(this)
        imgEditTeamMember3.setOnClickListener(this)
        imgDeleteTeamMember2.setOnClickListener(this)
        imgDeleteTeamMember3.setOnClickListener(this)
        edtTeamMember1.setOnClickListener(this)
        edtTeamMember2.setOnClickListener(this)
        edtTeamMember3.setOnClickListener(this)

        edtCategory.setOnClickListener {
            hideKeyboard()
            edtCategory.showOrDismiss()
        }

        edtPokaYoke.setOnClickListener {
            hideKeyboard()
            edtPokaYoke.showOrDismiss()
        }

        edtMonthOfExecution.setOnClickListener {
            hideKeyboard()
            edtMonthOfExecution.showOrDismiss()
        }

        edtYearOfExecution.setOnClickListener {
            hideKeyboard()
            edtYearOfExecution.showOrDismiss()
        }

        edtPlant.setOnClickListener {
            hideKeyboard()
            edtPlant.showOrDismiss()
        }

        edtSegment.setOnClickListener {
            hideKeyboard()
            edtSegment.showOrDismiss()
        }

        edtHorizontalDeployment.setOnClickListener {
            hideKeyboard()
            edtHorizontalDeployment.showOrDismiss()
        }

        edtCategory.setOnSpinnerOutsideTouchListener { view, motionEvent ->
            edtCategory.dismiss()
            hideKeyboard()
        }
        edtPokaYoke.setOnSpinnerOutsideTouchListener { view, motionEvent ->
            edtPokaYoke.dismiss()
            hideKeyboard()
        }
        edtMonthOfExecution.setOnSpinnerOutsideTouchListener { view, motionEvent ->
            edtMonthOfExecution.dismiss()
            hideKeyboard()
        }
        edtYearOfExecution.setOnSpinnerOutsideTouchListener { view, motionEvent ->
            edtYearOfExecution.dismiss()
            hideKeyboard()
        }

        edtPlant.setOnSpinnerOutsideTouchListener { view, motionEvent ->
            edtPlant.dismiss()
            hideKeyboard()
        }

        edtSegment.setOnSpinnerOutsideTouchListener { view, motionEvent ->
            edtSegment.dismiss()
            hideKeyboard()
        }

        edtHorizontalDeployment.setOnSpinnerOutsideTouchListener { view, motionEvent ->
            edtHorizontalDeployment.dismiss()
            hideKeyboard()
        }

        // This keeps the remarks row in step with the yes/no choice. checkValidations asks for
        // remarks only when the text equals txt_yes, and updateValuesInKaizenObject clears them
        // otherwise.
        edtHorizontalDeployment.setOnSpinnerItemSelectedListener<String> { oldIndex, oldItem, newIndex, newText ->
            if (newText == getString(R.string.txt_yes)) {
                clRemarks.visibility = View.VISIBLE
            } else {
                clRemarks.visibility = View.GONE
            }
        }

        // A pick sets the object that updateValuesInKaizenObject writes into the kaizen; the
        // lists hold the objects in the spinners' order.
        edtCategory.setOnSpinnerItemSelectedListener<String> { oldIndex, oldItem, newIndex, newText ->
            objCategory = allCategoryData[newIndex]
        }

        edtPlant.setOnSpinnerItemSelectedListener<String> { oldIndex, oldItem, newIndex, newText ->
            objPlant = allPlantData[newIndex]
        }

        edtSegment.setOnSpinnerItemSelectedListener<String> { oldIndex, oldItem, newIndex, newText ->
            objSegment = allSegmentData[newIndex]
        }
    }

    /**
     * ImagePicker.RESULT_ERROR comes with a message that the library reads from the result intent.
     * Any other non-OK code, such as a back press, shows the fixed cancel text instead.
     */
    private fun parseError(activityResult: ActivityResult) {
        if (activityResult.resultCode == ImagePicker.RESULT_ERROR) {
            Toast.makeText(this, ImagePicker.getError(activityResult.data), Toast.LENGTH_SHORT)
                .show()
        } else {
            Toast.makeText(this, "Task Cancelled", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * When a photo is present, a two-item dialog offers view at index 0 or change at index 1; when
     * none is present, the picker opens directly. Viewing uses the local file if a photo was
     * picked on this screen, and otherwise uses the record's before_photo URL.
     */
    private fun imgBeforeClicked() {
        if (isBeforeImageExist) {
            val options = arrayOf<CharSequence>(getString(R.string.txt_view_photo), "Change Photo")
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.txt_select_an_option))
            builder.setItems(options, DialogInterface.OnClickListener { dialog, which ->
                if (which == 0) {
                    if (isBeforeImageChanged) {
                        openViewer(0, imgBefore, listOf(beforePhoto!!.absolutePath), listOf())
                    } else {
                        openViewer(
                            0,
                            imgBefore,
                            listOf(Singleton.objKaizen.before_photo),
                            listOf()
                        )
                    }
                } else {
                    showImagePickerForLauncher(beforeLauncher)
                }
            })
            builder.show()
        } else {
            showImagePickerForLauncher(beforeLauncher)
        }
    }

    /**
     * This mirrors imgBeforeClicked for the after photo, using afterPhoto, after_photo and
     * afterLauncher.
     */
    private fun imgAfterClicked() {
        if (isAfterImageExist) {
            val options = arrayOf<CharSequence>(getString(R.string.txt_view_photo), "Change Photo")
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.txt_select_an_option))
            builder.setItems(options, DialogInterface.OnClickListener { dialog, which ->
                if (which == 0) {
                    if (isAfterImageChanged) {
                        openViewer(0, imgAfter, listOf(afterPhoto!!.absolutePath), listOf())
                    } else {
                        openViewer(
                            0,
                            imgAfter,
                            listOf(Singleton.objKaizen.after_photo),
                            listOf()
                        )
                    }
                } else {
                    showImagePickerForLauncher(afterLauncher)
                }
            })
            builder.show()
        } else {
            showImagePickerForLauncher(afterLauncher)
        }
    }


    /**
     * The picker crops to an 11:17 aspect ratio and limits gallery picks to PNG and JPEG types.
     * The launcher is handed to ShowImagePickerCallback, so the chosen intent returns to
     * beforeLauncher or afterLauncher.
     */
    private fun showImagePickerForLauncher(launcher: ActivityResultLauncher<Intent>) {
        ImagePicker.with(this)
            .crop(11f, 17f)
            .galleryMimeTypes(
                arrayOf(
                    "image/png",
                    "image/jpg",
                    "image/jpeg"
                )
            )
            .createIntentFromDialog(ShowImagePickerCallback(launcher))
    }

    private fun showImageInGalleryMode(imageUri: String) {
        val builder = StfalconImageViewer.Builder<String>(
            this, listOf(imageUri)
        ) { view, imageUrl ->
            Glide.with(this)
                .load(imageUrl)
                .into(view)
        }
        builder.show()
    }

    /**
     * This opens a full-screen viewer over images, starting at startPosition and animating from
     * target. On each page change the transition view becomes imageViews[it], and because callers
     * pass an empty list, getOrNull yields null there.
     */
    private fun openViewer(
        startPosition: Int,
        target: ImageView,
        images: List<String>,
        imageViews: List<ImageView>
    ) {
        viewer = StfalconImageViewer.Builder<String>(this, images, ::loadImage)
            .withStartPosition(startPosition).withTransitionFrom(target).withImageChangeListener {
                viewer.updateTransitionImage(imageViews.getOrNull(it))
            }.show()
    }

    /**
     * Each viewer page gets its background from R.color.bes_black, and Glide then loads the URL or
     * file path into it.
     */
    private fun loadImage(imageView: ImageView, url: String) {
        imageView.background = getDrawableCompat(R.color.bes_black)
        Glide.with(imageView).load(url).into(imageView)
    }

    fun getDrawableCompat(@DrawableRes drawableRes: Int): Drawable? {
        return AppCompatResources.getDrawable(this, drawableRes)
    }

    /**
     * The list size decides which row comes next. With 1 member, row 2 opens and the picker gets
     * index 1; with 2 members, row 3 opens, the add button hides and the index is 2; with 3
     * members, an alert stops the add. A blank member with id 0 is then appended, so the entry at
     * that index exists when onResume reads it, and that entry fails checkValidations until a real
     * member replaces it.
     */
    private fun btnAddNewTeamMemberPressed() {
        if (Singleton.objKaizen.team_members!!.size == 3) {
            showCustomAlert(
                getString(R.string.txt_alert),
                getString(R.string.txt_not_allowed_more_than_3_team_members)
            )
            return
        } else if (Singleton.objKaizen.team_members!!.size == 1) {
            clTeamMember2.visibility = View.VISIBLE
            clAddTeamMember.visibility = View.VISIBLE
            navigateToTeamMembers(1)
        } else if (Singleton.objKaizen.team_members!!.size == 2) {
            clTeamMember3.visibility = View.VISIBLE
            clAddTeamMember.visibility = View.GONE
            navigateToTeamMembers(2)
        } else {
            // With an empty list the picker edits index 0, which the append below then creates.
            navigateToTeamMembers(0)
        }
        val teamMember = TeamMembersResponse(
            id = 0,
            first_name = "",
            last_name = "",
            employee_id = "",
            username = ""
        )
        Singleton.objKaizen.team_members!!.add(teamMember)
    }

    /**
     * An id above 0 marks a record from the server: its fields fill the form, and status 1 makes
     * the whole form read-only. Any other id starts a new kaizen with the signed-in user as member
     * 1.
     */
    private fun setData() {
        clTeamMember2.visibility = View.GONE
        clTeamMember3.visibility = View.GONE
        if (Singleton.objKaizen.id > 0) {
            // kaizen_id mirrors id, and getParamsForKaizen and each successful response set it
            // again.
            Singleton.objKaizen.kaizen_id = Singleton.objKaizen.id
            // Status 1 locks every field and removes the photo listeners that setClickListeners
            // attached. It also hides save and submit, which leaves back as the only action.
            if (Singleton.objKaizen.status == 1) {
                makeEditTextNonEditable(edtProblem)
                makeEditTextNonEditable(edtRootCause)
                makeEditTextNonEditable(edtSolution)
                makeEditTextNonEditable(edtBenefits)
                makeEditTextNonEditable(edtMachineLine)
                makeEditTextNonEditable(edtRemarks)
                makeEditTextNonEditable(edtTeamMember1)
                makeEditTextNonEditable(edtTeamMember2)
                makeEditTextNonEditable(edtTeamMember3)
                imgEditTeamMember1.visibility = View.GONE
                imgEditTeamMember2.visibility = View.GONE
                imgEditTeamMember3.visibility = View.GONE
                imgDeleteTeamMember2.visibility = View.GONE
                imgDeleteTeamMember3.visibility = View.GONE
                clAddTeamMember.visibility = View.GONE
                makeSpinnerNonEditable(edtCategory)
                makeSpinnerNonEditable(edtPokaYoke)
                makeSpinnerNonEditable(edtMonthOfExecution)
                makeSpinnerNonEditable(edtYearOfExecution)
                makeSpinnerNonEditable(edtPlant)
                makeSpinnerNonEditable(edtSegment)
                makeSpinnerNonEditable(edtHorizontalDeployment)
                imgBefore.setOnClickListener(null)
                imgAfter.setOnClickListener(null)
                btnSave.visibility = View.GONE
                btnSubmit.visibility = View.GONE
            }
            tvNavTitle.text = getString(R.string.txt_kaizen_detail)
            edtProblem.setText(Singleton.objKaizen.problem)
            edtRootCause.setText(Singleton.objKaizen.root_cause)
            edtSolution.setText(Singleton.objKaizen.solution)
            edtCategory.setText(Singleton.objKaizen.category_name)
            if (Singleton.objKaizen.is_poka_yoke) {
                edtPokaYoke.setText(getString(R.string.txt_yes))
            } else {
                edtPokaYoke.setText(getString(R.string.txt_no))
            }
            edtProblem.setText(Singleton.objKaizen.problem)
            edtBenefits.setText(Singleton.objKaizen.benefits)
            edtMonthOfExecution.setText(Singleton.objKaizen.month_of_execution)
            edtYearOfExecution.setText(Singleton.objKaizen.year_of_execution)
            edtPlant.setText(Singleton.objKaizen.plant_name)
            edtSegment.setText(Singleton.objKaizen.segment_name)
            edtMachineLine.setText(Singleton.objKaizen.machine_line)
            // These lookups swap in the stored category, plant and segment objects by id, so a
            // later save writes their ids and not only the names shown.
            getSelectedCategoryObjectForId()
            getSelectedPlantObjectForId()
            getSelectedSegmentObjectForId()
            // A stored URL marks the photo as present without marking it as changed, so save and
            // submit do not upload it again. The placeholder shows while the URL loads.
            if (!Singleton.objKaizen.before_photo.isNullOrEmpty()) {
                isBeforeImageExist = true
                imgBefore.setImageResource(R.drawable.placeholder)
                imgBefore.loadImageFromURL(
                    this,
                    Singleton.objKaizen.before_photo,
                    R.drawable.placeholder
                )
            }
            if (!Singleton.objKaizen.after_photo.isNullOrEmpty()) {
                isAfterImageExist = true
                imgAfter.setImageResource(R.drawable.placeholder)
                imgAfter.loadImageFromURL(
                    this,
                    Singleton.objKaizen.after_photo,
                    R.drawable.placeholder
                )

            }
            if (Singleton.objKaizen.is_horizontal_deployment) {
                clRemarks.visibility = View.VISIBLE
                edtHorizontalDeployment.setText(getString(R.string.txt_yes))
                edtRemarks.setText(Singleton.objKaizen.remarks)
            } else {
                edtHorizontalDeployment.setText(getString(R.string.txt_no))
                clRemarks.visibility = View.GONE
                edtRemarks.setText(Singleton.objKaizen.remarks)
            }
            // Rows 2 and 3 start hidden, and the member count opens them. With 3 members the add
            // button also hides because the limit has been reached.
            if (Singleton.objKaizen.team_members!!.size == 3) {
                clTeamMember2.visibility = View.VISIBLE
                clTeamMember3.visibility = View.VISIBLE
                clAddTeamMember.visibility = View.GONE
            } else if (Singleton.objKaizen.team_members!!.size == 2) {
                clTeamMember2.visibility = View.VISIBLE
            }
            // Each member is shown as first name, last name and bracketed employee id, so first
            // "A", last "B" and id "7" give "A B [7]". Only the first three entries have rows.
            var i = 0
            for (objTeamMember: TeamMembersResponse in Singleton.objKaizen.team_members!!) {
                val teamMemberStr =
                    objTeamMember.first_name + " " + objTeamMember.last_name + " [" + objTeamMember.employee_id + "]"
                when (i) {
                    0 -> edtTeamMember1.setText(teamMemberStr)
                    1 -> edtTeamMember2.setText(teamMemberStr)
                    2 -> edtTeamMember3.setText(teamMemberStr)
                }
                i++
            }

        } else {
            // A new kaizen starts with horizontal deployment set to yes, so remarks are shown and
            // required. Upload icons stand in for the two photos until they are picked.
            tvNavTitle.text = getString(R.string.txt_new_kaizen)
            edtHorizontalDeployment.setText(getString(R.string.txt_yes))
            clRemarks.visibility = View.VISIBLE
            val teamMember = TeamMembersResponse(
                id = Singleton.userObj.id,
                first_name = Singleton.userObj.first_name,
                last_name = Singleton.userObj.last_name,
                employee_id = Singleton.userObj.employee_id,
                username = Singleton.userObj.username
            )
            // The signed-in user becomes member 1 with a real id, so that row passes validation
            // without a pick.
            Singleton.objKaizen.team_members!!.add(teamMember)
            val teamMemberStr =
                teamMember.first_name + " " + teamMember.last_name + " [" + teamMember.employee_id + "]"
            edtTeamMember1.setText(teamMemberStr)
            imgBefore.setImageResource(R.drawable.upload_green)
            imgAfter.setImageResource(R.drawable.upload_green)
        }
    }

    /**
     * This blocks typing and focus but keeps the text on screen, so the record stays readable.
     */
    private fun makeEditTextNonEditable(edtTextBox: EditText) {
        edtTextBox.isEnabled = false
        edtTextBox.isFocusable = false
        edtTextBox.isCursorVisible = false
        edtTextBox.isFocusableInTouchMode = false
    }

    /**
     * This also removes the toggle listener added in setClickListeners, so tapping the spinner no
     * longer opens its list.
     */
    private fun makeSpinnerNonEditable(spinner: PowerSpinnerView) {
        spinner.isEnabled = false
        spinner.isFocusable = false
        spinner.isCursorVisible = false
        spinner.isFocusableInTouchMode = false
        spinner.setOnClickListener(null)
    }

    /**
     * Each event type gets one subscription per screen. Every handler clears isShown first,
     * because any answer closes the dialog that set it.
     */
    private fun listenRxBus() {
        disposableDataSubmit = Bus.listen(OnSubmitKaizen::class.java)
            .subscribe {
                val data = it.data
                isShown = false
                // A confirmed submit on a stored record uploads the changed photos first, and the
                // upload chain then ends in the submit request. A new record has id 0, and the
                // photo file names and kaizen_id are built from that id. So the record is saved
                // first, and submitKaizenDataOnServer switches the endpoint to submit once the
                // response brings the real id.
                if (data == "1") {
                    if (Singleton.objKaizen.id > 0) {
                        kaizenDataUploadUrl = Constant.API_KAIZEN_SUBMIT_DATA
                        // The before photo goes ahead of the after photo, and each upload's
                        // success handler starts the next step.
                        if (isBeforeImageExist && isBeforeImageChanged) {
                            submitBeforePhotoOnServer()
                        } else if (isAfterImageExist && isAfterImageChanged) {
                            submitAfterPhotoOnServer()
                        } else {
                            submitKaizenDataOnServer()
                        }
                    } else {
                        kaizenDataUploadUrl =
                            Constant.API_KAIZEN_SAVE_DATA
                        submitKaizenDataOnServer()
                    }
                }
            }
        disposableDataSave = Bus.listen(OnSuccessSave::class.java)
            .subscribe {
                val data = it.data
                isShown = false
                if (data == "1") {
                    navigateToHome()
                }
            }
        disposableData = Bus.listen(OnSuccessSubmit::class.java)
            .subscribe {
                val data = it.data
                isShown = false
                if (data == "1") {
                    navigateToHome()
                }
            }
        // Deleting row 2 shifts row 3 up: [A, B, C] becomes [A, C], row 2 shows C's text and row 3
        // hides. With [A, B], only B is removed and row 2 hides. The add button comes back in both
        // cases because fewer than 3 members remain.
        disposableDataDelete2 = Bus.listen(OnTeamMember2Delete::class.java)
            .subscribe {
                val data = it.data
                isShown = false
                if (data == "1") {
                    if (Singleton.objKaizen.team_members!!.size == 3) {
                        clTeamMember3.visibility = View.GONE
                        edtTeamMember2.setText(edtTeamMember3.text)
                        Singleton.objKaizen.team_members!!.removeAt(1)
                        clAddTeamMember.visibility = View.VISIBLE
                        edtTeamMember3.setText("")
                    } else if (Singleton.objKaizen.team_members!!.size == 2) {
                        edtTeamMember2.setText("")
                        clTeamMember2.visibility = View.GONE
                        Singleton.objKaizen.team_members!!.removeAt(1)
                        clAddTeamMember.visibility = View.VISIBLE
                    }
                }
            }
        // Row 3 is removed only when exactly 3 members exist, in which case index 2 is dropped.
        disposableDataDelete3 = Bus.listen(OnTeamMember3Delete::class.java)
            .subscribe {
                val data = it.data
                isShown = false
                if (data == "1") {
                    if (Singleton.objKaizen.team_members!!.size == 3) {
                        edtTeamMember3.setText("")
                        clTeamMember3.visibility = View.GONE
                        Singleton.objKaizen.team_members!!.removeAt(2)
                        clAddTeamMember.visibility = View.VISIBLE
                    }
                }
            }
        // This handles "no" on a delete dialog, and it only frees isShown.
        disposableDataNothing = Bus.listen(OnCancelNothing::class.java)
            .subscribe {
                val data = it.data
                isShown = false
            }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK together with FLAG_ACTIVITY_CLEAR_TASK clears the back stack, so
     * pressing back on the dashboard does not return here.
     */
    private fun navigateToHome() {
        val mainIntent = Intent(
            this,
            DashboardActivity::class.java
        )
        mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        mainIntent.putExtra(Constant.SHOW_BACK, false);
        startActivity(mainIntent)
        finish()
    }

    /**
     * Each emission rebuilds both parallel lists and the spinner items.
     */
    private fun getSegmentList() {
        getViewModel().allSegment.observe(this) { data ->
            if (data != null) {
                allSegmentData.clear()
                allSegmentString.clear()
                allSegmentData.addAll(data)
                for (segment: SegmentModel in allSegmentData) {
                    allSegmentString.add(segment.name.toString())
                }
                edtSegment.setItems(allSegmentString)
                // A segment_id of 0 or less means the record has no segment yet. In that case the
                // user's segment is used when the user has one, and otherwise the first entry is
                // used, which needs a non-empty list.
                if (Singleton.objKaizen.segment_id <= 0) {
                    if (Singleton.userObj.segment_id > 0) {
                        getViewModel().getSelectedSegment(Singleton.userObj.segment_id)
                            .observe(this) { data ->
                                if (data != null) {
                                    objSegment = data
                                    edtSegment.text = objSegment.name
                                }
                            }
                    } else {
                        objSegment = allSegmentData[0]
                        edtSegment.text = objSegment.name
                    }
                }
            }
        }
    }

    /**
     * This works like getSegmentList but has no user default: a record without a category gets the
     * first category.
     */
    private fun getCategoryList() {
        getViewModel().allCategory.observe(this) { data ->
            if (data != null) {
                allCategoryData.clear()
                allCategoryString.clear()
                allCategoryData.addAll(data)
                for (category: CategoryModel in allCategoryData) {
                    allCategoryString.add(category.name.toString())
                }
                edtCategory.setItems(allCategoryString)
                if (Singleton.objKaizen.category_id <= 0) {
                    objCategory = allCategoryData[0]
                    edtCategory.text = objCategory.name
                }
            }
        }
    }

    /**
     * Plants follow the same pattern, and a record without a plant gets the first plant.
     */
    private fun getPlantList() {
        getViewModel().allPlant.observe(this) { data ->
            if (data != null) {
                allPlantData.clear()
                allPlantString.clear()
                allPlantData.addAll(data)
                for (plant: PlantModel in allPlantData) {
                    allPlantString.add(plant.name.toString())
                }
                edtPlant.setItems(allPlantString)
                if (Singleton.objKaizen.plant_id <= 0) {
                    objPlant = allPlantData[0]
                    edtPlant.setText(allPlantString[0])
                }
            }
        }
    }

    /**
     * These lookups serve a stored record; a null result leaves the current selection unchanged.
     */
    private fun getSelectedCategoryObjectForId() {
        getViewModel().getSelectedCategory(Singleton.objKaizen.category_id).observe(this) { data ->
            if (data != null) {
                objCategory = data
                edtCategory.text = objCategory.name
            }
        }
    }

    private fun getSelectedPlantObjectForId() {
        getViewModel().getSelectedPlant(Singleton.objKaizen.plant_id).observe(this) { data ->
            if (data != null) {
                objPlant = data
                edtPlant.text = objPlant.name
            }
        }
    }

    private fun getSelectedSegmentObjectForId() {
        getViewModel().getSelectedSegment(Singleton.objKaizen.segment_id).observe(this) { data ->
            if (data != null) {
                objSegment = data
                edtSegment.text = objSegment.name
            }
        }
    }

    /**
     * Fields are checked in form order, and only the first failure shows an alert. Text fields
     * need more than one character, so "A" fails and "AB" passes, and the isNullOrEmpty test ahead
     * of each length!! keeps the !! from seeing null. The photos only need to exist, whether they
     * came from the server or a pick.
     */
    private fun checkValidations(): Boolean {
        if (edtProblem.text?.toString().isNullOrEmpty() || edtProblem.text?.toString()?.length!! <= 1) {
            showCustomAlert(
                getString(R.string.txt_alert),
                getString(R.string.txt_problem_validation_msg)
            )
            return false
        } else if (edtRootCause.text?.toString().isNullOrEmpty() || edtRootCause.text?.toString()?.length!! <= 1) {
            showCustomAlert(
                getString(R.string.txt_alert),
                getString(R.string.txt_root_cause_validation_msg)
            )
            return false
        } else if (edtSolution.text?.toString().isNullOrEmpty() || edtSolution.text?.toString()?.length!! <= 1) {
            showCustomAlert(
                getString(R.string.txt_alert),
                getString(R.string.txt_solution_validation_msg)
            )
            return false
        } else if (edtCategory.text?.toString().isNullOrEmpty() || edtCategory.text?.toString()?.length!! <= 1) {
            showCustomAlert(
                getString(R.string.txt_alert),
                getString(R.string.txt_category_validation_msg)
            )
            return false
        } else if (!isBeforeImageExist) {
            showCustomAlert(
                getString(R.string.txt_alert),
                getString(R.string.txt_before_photo_validation_msg)
            )
            return false
        } else if (!isAfterImageExist) {
            showCustomAlert(
                getString(R.string.txt_alert),
                getString(R.string.txt_after_photo_validation_msg)
            )
            return false
        } else if (edtBenefits.text?.toString().isNullOrEmpty() || edtBenefits.text?.toString()?.length!! <= 1) {
            showCustomAlert(
                getString(R.string.txt_alert),
                getString(R.string.txt_benefits_validation_msg)
            )
            return false
        } else if (edtMonthOfExecution.text?.toString().isNullOrEmpty() || edtMonthOfExecution.text?.toString()?.length!! <= 1) {
            showCustomAlert(
                getString(R.string.txt_alert),
                getString(R.string.txt_month_of_execution_validation_msg)
            )
            return false
        } else if (edtYearOfExecution.text?.toString().isNullOrEmpty() || edtYearOfExecution.text?.toString()?.length!! <= 1) {
            showCustomAlert(
                getString(R.string.txt_alert),
                getString(R.string.txt_year_of_execution_validation_msg)
            )
            return false
        } else if (edtPlant.text?.toString().isNullOrEmpty() || edtPlant.text?.toString()?.length!! <= 1) {
            showCustomAlert(
                getString(R.string.txt_alert),
                getString(R.string.txt_plant_validation_msg)
            )
            return false
        } else if (edtSegment.text?.toString().isNullOrEmpty() || edtSegment.text?.toString()?.length!! <= 1) {
            showCustomAlert(
                getString(R.string.txt_alert),
                getString(R.string.txt_segment_validation_msg)
            )
            return false
        } else if (edtMachineLine.text?.toString().isNullOrEmpty() || edtMachineLine.text?.toString()?.length!! <= 1) {
            showCustomAlert(
                getString(R.string.txt_alert),
                getString(R.string.txt_machine_line_validation_msg)
            )
            return false
        } else if (edtHorizontalDeployment.text?.toString().isNullOrEmpty() || edtHorizontalDeployment.text?.toString()?.length!! <= 1) {
            showCustomAlert(
                getString(R.string.txt_alert),
                getString(R.string.txt_horizontal_deployment_validation_msg)
            )
            return false
        }
        // Remarks are required only when horizontal deployment reads txt_yes.
        if (edtHorizontalDeployment.text == getString(R.string.txt_yes)) {
            if (edtRemarks.text?.toString().isNullOrEmpty() || edtRemarks.text?.toString()?.length!! <= 1) {
                showCustomAlert(
                    getString(R.string.txt_alert),
                    getString(R.string.txt_remarks_validation_msg)
                )
                return false
            }
        }
        // More than 3 members is rejected here as well as in btnAddNewTeamMemberPressed.
        if (Singleton.objKaizen.team_members!!.size > 3) {
            showCustomAlert(
                getString(R.string.txt_alert),
                getString(R.string.txt_not_allowed_more_than_3_team_members)
            )
            return false
        }
        // A member with a blank first name or an id of 0 or less is unfinished, like the blank
        // entry the add button appends. The alert names the member's row, so position 1 gives the
        // member 2 message.
        var i = 0
        for (objTeamMember: TeamMembersResponse in Singleton.objKaizen.team_members!!) {
            if (objTeamMember.first_name.isNullOrBlank() || objTeamMember.id <= 0) {
                when (i) {
                    0 -> {
                        showCustomAlert(
                            getString(R.string.txt_alert),
                            getString(R.string.txt_team_member_1_validation_msg)
                        )
                        return false
                    }
                    1 -> {
                        showCustomAlert(
                            getString(R.string.txt_alert),
                            getString(R.string.txt_team_member_2_validation_msg)
                        )
                        return false
                    }
                    2 -> {
                        showCustomAlert(
                            getString(R.string.txt_alert),
                            getString(R.string.txt_team_member_3_validation_msg)
                        )
                        return false
                    }
                }
            }
            i++
        }

        return true
    }

    /**
     * Copies the form into the shared kaizen before any request, since getParamsForKaizen
     * serializes that object. Category, segment and plant are written only when the selected
     * object has an id above 0. objCategory, objSegment and objPlant must already be set by the
     * list observers or a pick in their spinners, or reading them throws
     * UninitializedPropertyAccessException.
     */
    private fun updateValuesInKaizenObject() {
        Singleton.objKaizen.problem = edtProblem.text.toString()
        Singleton.objKaizen.root_cause = edtRootCause.text.toString()
        Singleton.objKaizen.solution = edtSolution.text.toString()
        Singleton.objKaizen.benefits = edtBenefits.text.toString()
        Singleton.objKaizen.month_of_execution = edtMonthOfExecution.text.toString()
        Singleton.objKaizen.year_of_execution = edtYearOfExecution.text.toString()
        if (objCategory.id > 0) {
            Singleton.objKaizen.category_name = objCategory.name.toString()
            Singleton.objKaizen.category_id = objCategory.id
        }

        if (objSegment.id > 0) {
            Singleton.objKaizen.segment_name = objSegment.name.toString()
            Singleton.objKaizen.segment_id = objSegment.id
        }

        if (objPlant.id > 0) {
            Singleton.objKaizen.plant_name = objPlant.name.toString()
            Singleton.objKaizen.plant_id = objPlant.id
        }

        // The yes/no spinners are read by comparing their text with txt_yes, so any other text
        // counts as no.
        if (edtPokaYoke.text.toString() == getString(R.string.txt_yes)) {
            Singleton.objKaizen.is_poka_yoke = true
        } else {
            Singleton.objKaizen.is_poka_yoke = false
        }
        if (edtHorizontalDeployment.text.toString() == getString(R.string.txt_yes)) {
            Singleton.objKaizen.is_horizontal_deployment = true
        } else {
            Singleton.objKaizen.is_horizontal_deployment = false
        }
        // Remarks are sent only with horizontal deployment; otherwise an empty string replaces
        // whatever was typed.
        if (Singleton.objKaizen.is_horizontal_deployment) {
            Singleton.objKaizen.remarks = edtRemarks.text.toString()
        } else {
            Singleton.objKaizen.remarks = ""
        }
        Singleton.objKaizen.machine_line = edtMachineLine.text.toString()
    }

    /**
     * Save skips validation and the confirmation dialog and posts to the save endpoint. It then
     * uploads any changed photo before showing the saved dialog.
     */
    private fun saveBtnPressed() {
        isDataSubmitted = false
        kaizenDataUploadUrl = Constant.API_KAIZEN_SAVE_DATA
        updateValuesInKaizenObject()
        submitKaizenDataOnServer()
    }

    /**
     * The form is copied into the record before validation, so invalid input still reaches
     * Singleton.objKaizen. Only a confirmed OnSubmitKaizen("1") starts the network chain in
     * listenRxBus.
     */
    private fun submitBtnPressed() {
        updateValuesInKaizenObject()
        isDataSubmitted = true
        if (checkValidations()) {
            if (!isShown) {
                isShown = true
                val bottomSheetFragment = OkAlertDialogFragment(
                    getString(R.string.txt_alert),
                    getString(R.string.txt_submit_kaizen_confirmation_msg),
                    getString(R.string.txt_yes),
                    getString(R.string.txt_no),
                    OnSubmitKaizen("1"),
                    OnSubmitKaizen("0")
                )
                bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
            }
        }
    }

    /**
     * The form body holds the language code, language id and token from preferences (each empty
     * when unset), an auth entry, and the whole record serialized by Gson under "data".
     * LinkedHashMap keeps the keys in insertion order.
     */
    private fun getParamsForKaizen(): Map<String, String> {
        val params = LinkedHashMap<String, String>()
        params[Constant.LANGUAGE_CODE] = getPref(
            Constant.PREF_LANGUAGE_CODE, ""
        )
        params[Constant.LANGUAGE_ID] = getPref(
            Constant.PREF_LANGUAGE_ID, ""
        )
        params[Constant.TOKEN] = getPref(
            Constant.PREF_TOKEN, ""
        )
        params[Constant.AUTH] = "Bearer YOUR_API_TOKEN"
        // kaizen_id is refreshed from id just before serializing, so the JSON carries both.
        Singleton.objKaizen.kaizen_id = Singleton.objKaizen.id
        val gson = Gson()
        val kaizenJSON = gson.toJson(Singleton.objKaizen)
        params["data"] = kaizenJSON
        return params
    }

    /**
     * These are the multipart fields for the before upload. file_name puts the id first, so id 42
     * gives "42-before-", which is why a new record is saved before its photos go up.
     */
    private fun getParamsForBeforeImageUpload(): Map<String, String> {
        val params = LinkedHashMap<String, String>()
        params[Constant.APP_VERSION] = getPref(
            Constant.PREF_APP_VERSION,
            ""
        )
        params[Constant.DEVICE_ID] = getPref(Constant.PREF_DEVICE_ID, "")
        params[Constant.LANGUAGE_CODE] = getPref(Constant.PREF_LANGUAGE_CODE, "")
        params[Constant.LANGUAGE_ID] = getPref(Constant.PREF_LANGUAGE_ID, "")
        params[Constant.TOKEN] = getPref(Constant.PREF_TOKEN, "")
        params[Constant.AUTH] = "Bearer YOUR_API_TOKEN"
        params["kaizen_id"] = Singleton.objKaizen.id.toString()
        params["file_name"] = Singleton.objKaizen.id.toString() + "-before-"
        return params
    }

    /**
     * This sends the same fields as the before upload, with the "-after-" suffix on file_name.
     */
    private fun getParamsForAfterImageUpload(): Map<String, String> {
        val params = LinkedHashMap<String, String>()
        params[Constant.APP_VERSION] = getPref(Constant.PREF_APP_VERSION, "")
        params[Constant.DEVICE_ID] = getPref(Constant.PREF_DEVICE_ID, "")
        params[Constant.LANGUAGE_CODE] = getPref(Constant.PREF_LANGUAGE_CODE, "")
        params[Constant.LANGUAGE_ID] = getPref(Constant.PREF_LANGUAGE_ID, "")
        params[Constant.TOKEN] = getPref(Constant.PREF_TOKEN, "")
        params[Constant.AUTH] = "Bearer YOUR_API_TOKEN"
        params["kaizen_id"] = Singleton.objKaizen.id.toString()
        params["file_name"] = Singleton.objKaizen.id.toString() + "-after-"
        return params
    }

    /**
     * The record is posted to kaizenDataUploadUrl, and the response drives the rest of the chain.
     * On success, mData replaces Singleton.objKaizen, so ids and photo URLs from the server win
     * over local values, and user_data replaces the user when it is present.
     */
    private fun submitKaizenDataOnServer() {
        // The progress loader stays visible while callRunning reports a call in progress.
        apiViewModel.callRunning.observe(this) {
            if (it != null) {
                Logger.v("Log Called")
                showProgressLoader(it.isRunning)
            }
        }
        apiViewModel.apiWithEncodeJson(
            0,
            kaizenDataUploadUrl, getParamsForKaizen()
        ).observe(this) {
            if (it != null) {
                if (it.success) {
                    Singleton.isDataToBeRefreshed = true
                    val gson = Gson()
                    Singleton.objKaizen = gson.fromJson(it.mData, KaizenResponse::class.java)
                    Singleton.objKaizen.kaizen_id = Singleton.objKaizen.id
                    if (it.user_data != null) {
                        Singleton.userObj = it.user_data!!
                    }
                    // On the first pass of a new record's submit, the save has finished, so the
                    // endpoint turns to submit and the photos follow. On the second pass the
                    // submit has finished, and returning here stops the still-true changed flags
                    // from starting the uploads again. For a new record with both photos the order
                    // is save, before upload, after upload, submit, then the success dialog.
                    if (isDataSubmitted && kaizenDataUploadUrl == Constant.API_KAIZEN_SAVE_DATA) {
                        kaizenDataUploadUrl =
                            Constant.API_KAIZEN_SUBMIT_DATA
                    } else if (isDataSubmitted && kaizenDataUploadUrl == Constant.API_KAIZEN_SUBMIT_DATA) {
                        kaizenSubmitSuccessfully()
                        return@observe
                    }
                    // Changed photos upload next, before photo first. When none is pending the
                    // saved dialog is shown, including for a new record on the submit path.
                    if (isBeforeImageExist && isBeforeImageChanged) {
                        submitBeforePhotoOnServer()
                    } else if (isAfterImageExist && isAfterImageChanged) {
                        submitAfterPhotoOnServer()
                    } else {
                        kaizenSavedSuccessfully()
                    }
                }
            }
        }
        // Any error from the view model shows its msg in an alert, and an error does not move the
        // chain on.
        apiViewModel.onError.observe(this) {
            if (it != null) {
                showCustomAlert(getString(R.string.txt_alert), it.msg)
            }
        }
    }

    /**
     * The MIME type comes from the lowercased file name, so "IMG_1.PNG" gives image/png. A .jpeg
     * name does not contain "jpg" and therefore reaches the third test. A name with none of the
     * three extensions, or a null photo, keeps image/jpg.
     */
    private fun submitBeforePhotoOnServer() {
        var mimeType = "image/jpg"
        if (beforePhoto != null) {
            val fileName = beforePhoto!!.name.lowercase(Locale.getDefault())
            if (fileName.contains("jpg")) {
                mimeType = "image/jpg"
            } else if (fileName.contains("png")) {
                mimeType = "image/png"
            } else if (fileName.contains("jpeg")) {
                mimeType = "image/jpeg"
            }
        }

        apiViewModel.callRunning.observe(this) {
            if (it != null) {
                showProgressLoader(it.isRunning)
            }
        }
        apiViewModel.apiCallForUploadImage(
            0,
            Constant.API_KAIZEN_UPLOAD_BEFORE_DATA,
            getParamsForBeforeImageUpload(),
            "image",
            beforePhoto,
            mimeType,
        ).observe(this) {
            if (it != null) {
                if (it.success) {
                    // The returned URL replaces before_photo, so the next record post carries it.
                    Singleton.objKaizen.before_photo = it.mData
                    // The after photo goes next if it changed. Otherwise a submit in progress
                    // posts the record, and a save ends in the saved dialog.
                    if (isAfterImageExist && isAfterImageChanged) {
                        submitAfterPhotoOnServer()
                    } else {
                        if (isDataSubmitted && kaizenDataUploadUrl == Constant.API_KAIZEN_SUBMIT_DATA) {
                            submitKaizenDataOnServer()
                        } else {
                            kaizenSavedSuccessfully()
                        }
                    }
                }
            }
        }
        apiViewModel.onError.observe(this) {
            if (it != null) {
                showCustomAlert(getString(R.string.txt_alert), it.msg)
            }
        }
    }

    /**
     * The after photo uses the same MIME rule and the same response handling as
     * submitBeforePhotoOnServer.
     */
    private fun submitAfterPhotoOnServer() {
        var mimeType = "image/jpg"
        if (afterPhoto != null) {
            val fileName = afterPhoto!!.name.lowercase(Locale.getDefault())
            if (fileName.contains("jpg")) {
                mimeType = "image/jpg"
            } else if (fileName.contains("png")) {
                mimeType = "image/png"
            } else if (fileName.contains("jpeg")) {
                mimeType = "image/jpeg"
            }
        }

        apiViewModel.callRunning.observe(this) {
            if (it != null) {
                showProgressLoader(it.isRunning)
            }
        }
        apiViewModel.apiCallForUploadImage(
            0,
            Constant.API_KAIZEN_UPLOAD_AFTER_DATA,
            getParamsForAfterImageUpload(),
            "image",
            afterPhoto,
            mimeType,
        ).observe(this) {
            if (it != null) {
                if (it.success) {
                    Singleton.objKaizen.after_photo = it.mData
                    // As the last upload in the chain, this posts the record on any submit, to the
                    // endpoint already set to submit, and ends a save with the saved dialog.
                    if (isDataSubmitted) {
                        submitKaizenDataOnServer()
                    } else {
                        kaizenSavedSuccessfully()
                    }
                }
            }
        }
        apiViewModel.onError.observe(this) {
            if (it != null) {
                showCustomAlert(getString(R.string.txt_alert), it.msg)
            }
        }
    }

    /**
     * Every event given to the dialog is OnSuccessSave("1"), so whichever one it posts sends the
     * user to the dashboard. An empty second button label is passed.
     */
    private fun kaizenSavedSuccessfully() {
        if (!isShown) {
            isShown = true
            val bottomSheetFragment = OkAlertDialogFragment(
                getString(R.string.txt_success),
                getString(R.string.txt_kaizen_save_success_msg),
                getString(R.string.txt_dismiss),
                "",
                OnSuccessSave("1"),
                OnSuccessSave("1"),
                OnSuccessSave("1")
            )
            bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
        }
    }

    /**
     * The message's "%@" is replaced by the display_id from the last response, so "ID %@" with
     * display_id "K-7" gives "ID K-7".
     */
    private fun kaizenSubmitSuccessfully() {
        var kaizenSuccessMsg = getString(R.string.txt_success_kaizen_app_submitted_msg)
        kaizenSuccessMsg = kaizenSuccessMsg.replace("%@", Singleton.objKaizen.display_id)
        if (!isShown) {
            isShown = true
            val bottomSheetFragment = OkAlertDialogFragment(
                getString(R.string.txt_success),
                kaizenSuccessMsg,
                getString(R.string.txt_dismiss),
                "",
                OnSuccessSubmit("1"),
                OnSuccessSubmit("1"),
                OnSuccessSubmit("1")
            )
            bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
        }
    }

    /**
     * This asks before removing member 2. The dialog gets OnTeamMember2Delete("1") for yes and
     * OnCancelNothing("0") for no, and listenRxBus handles both.
     */
    private fun btnTeamMemberDelete2Pressed() {
        if (!isShown) {
            isShown = true
            val bottomSheetFragment = OkAlertDialogFragment(
                getString(R.string.txt_alert),
                getString(R.string.txt_team_member_2_delete_confirm_msg),
                getString(R.string.txt_yes),
                getString(R.string.txt_no),
                OnTeamMember2Delete("1"),
                OnCancelNothing("0")
            )
            bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
        }
    }

    /**
     * This asks before removing member 3, and the dialog gets OnTeamMember3Delete("1") for yes.
     */
    private fun btnTeamMemberDelete3Pressed() {
        if (!isShown) {
            isShown = true
            val bottomSheetFragment = OkAlertDialogFragment(
                getString(R.string.txt_alert),
                getString(R.string.txt_team_member_3_delete_confirm_msg),
                getString(R.string.txt_yes),
                getString(R.string.txt_no),
                OnTeamMember3Delete("1"),
                OnCancelNothing("0")
            )
            bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
        }
    }

    private fun btnEditTeamMemberPressed(index: Int) {
        navigateToTeamMembers(index)
    }

    /**
     * The index is stored in Singleton.editButtonIndex as well as in the intent extra, because
     * onResume reads it from there to redraw the right row.
     */
    private fun navigateToTeamMembers(index: Int) {
        Singleton.editButtonIndex = index
        val mainIntent = Intent(
            this,
            TeamMembersActivity::class.java
        )
        mainIntent.putExtra(Constant.SHOW_BACK, false);
        mainIntent.putExtra("index", index);
        startActivity(mainIntent)
    }

    /**
     * Each Bus subscription is disposed so that events posted after this screen closes no longer
     * reach its views. Every spinner popup is then dismissed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (disposableData != null) {
            if (disposableData?.isDisposed == false) {
                disposableData?.dispose()
            }
        }
        if (disposableDataDelete2 != null) {
            if (disposableDataDelete2?.isDisposed == false) {
                disposableDataDelete2?.dispose()
            }
        }
        if (disposableDataDelete3 != null) {
            if (disposableDataDelete3?.isDisposed == false) {
                disposableDataDelete3?.dispose()
            }
        }
        if (disposableDataSave != null) {
            if (disposableDataSave?.isDisposed == false) {
                disposableDataSave?.dispose()
            }
        }
        if (disposableDataSubmit != null) {
            if (disposableDataSubmit?.isDisposed == false) {
                disposableDataSubmit?.dispose()
            }
        }
        if (disposableDataNothing != null) {
            if (disposableDataNothing?.isDisposed == false) {
                disposableDataNothing?.dispose()
            }
        }
        edtCategory.dismiss()
        edtPokaYoke.dismiss()
        edtMonthOfExecution.dismiss()
        edtYearOfExecution.dismiss()
        edtPlant.dismiss()
        edtSegment.dismiss()
        edtHorizontalDeployment.dismiss()
    }

    /**
     * When Singleton.isTeamMemberNavigated is set, the member at editButtonIndex is redrawn in its
     * row in the "first last [id]" form. The flag is then cleared so later resumes skip this step.
     */
    override fun onResume() {
        super.onResume()
        if (Singleton.isTeamMemberNavigated) {
            Singleton.isTeamMemberNavigated = false
            val teamMemberStr =
                Singleton.objKaizen.team_members!![Singleton.editButtonIndex].first_name + " " + Singleton.objKaizen.team_members!![Singleton.editButtonIndex].last_name + " [" + Singleton.objKaizen.team_members!![Singleton.editButtonIndex].employee_id + "]"
            if (Singleton.editButtonIndex == 0) {
                edtTeamMember1.setText(teamMemberStr)
            } else if (Singleton.editButtonIndex == 1) {
                edtTeamMember2.setText(teamMemberStr)
            } else if (Singleton.editButtonIndex == 2) {
                edtTeamMember3.setText(teamMemberStr)
            }
        }
    }
}
