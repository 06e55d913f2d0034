/*
 * Signs a user in and keeps a local copy of the category, plant and segment data up to date. On
 * creation it sets up the click handlers and starts copying the stored segments into
 * allSegmentData. It also asks the server when the general data last changed. If that time differs
 * from the saved one, or no segments are cached, it clears the three local tables, saves the new
 * time and downloads the general data again. Sign-in first checks the two fields, then sends the
 * login parameters. On success it saves the user JSON, the token and the logged-in flag before
 * opening DashboardActivity, and errors from apiViewModel.onError hide the loader and show an
 * alert.
 */
package com.ralnono.kaizen.android.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.ralnono.kaizen.android.R
import com.ralnono.kaizen.android.api.ApiViewModel
import com.ralnono.kaizen.android.constant.Constant
import com.ralnono.kaizen.android.constant.Singleton
import com.ralnono.kaizen.android.extension.getPref
import com.ralnono.kaizen.android.extension.getViewModel
import com.ralnono.kaizen.android.extension.savePref
import com.ralnono.kaizen.android.extension.showCustomAlert
import com.ralnono.kaizen.android.extension.showProgressLoader
import com.ralnono.kaizen.android.helper.Logger
import com.ralnono.kaizen.android.localdatabase.viewmodel.ViewModel
import com.ralnono.kaizen.android.model.GeneralResponse
import com.ralnono.kaizen.android.model.SegmentModel
import com.ralnono.kaizen.android.model.UserDetailResponse
import com.ralnono.kaizen.android.util.Utils
import com.google.gson.Gson

class LoginActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var apiViewModel: ApiViewModel
    lateinit var mViewModel: ViewModel

    /**
     * In-memory copy of the stored segments, refilled by the observer in getSegmentList; when it
     * is empty, apiCallGeneralDataUpdatedTime refreshes the general data even if the times match.
     */
    private val allSegmentData = ArrayList<SegmentModel>()

    // Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        //Set up Action bar
        supportActionBar?.setDisplayHomeAsUpEnabled(true) // set back button
        supportActionBar?.hide()

        setUpActivity()
    }

    override fun onClick(v: View?) {
        // A null view, or any id other than these two, matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.btnLogin -> {
                btnSignInPressed()
            }

            R.id.clPoweredByBlueEra -> {
                btnPoweredByClicked()
            }
        }
    }

    private fun setUpActivity() {
        Singleton.isDialogShowing = false
        // Both view models must be assigned before getSegmentList and the API calls below, because
        // those calls read the lateinit fields and would throw if they were unset.
        mViewModel = getViewModel()
        apiViewModel = ViewModelProvider(this).get(ApiViewModel::class.java)
        setClickListeners()
        intent.getBooleanExtra(Constant.SHOW_BACK, true)
        // The segment observer is registered before the update-time request, but it fills
        // allSegmentData asynchronously, so the emptiness check there depends on which result
        // arrives first.
        getSegmentList()
        apiCallGeneralDataUpdatedTime()
    }

    private fun setClickListeners() {
        findViewById<AppCompatButton>(R.id.btnLogin).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clPoweredByBlueEra).setOnClickListener(this)
    }

    private fun btnSignInPressed() {
        apiCallSignIn()
    }

    private fun btnPoweredByClicked() {
        val url = "https://vendor.example"
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        startActivity(i)
    }

    private fun navigateToDashboard() {
        val mainIntent = Intent(this, DashboardActivity::class.java)
        // Because this activity finishes after starting the dashboard, pressing Back on the
        // dashboard does not return to the login screen.
        mainIntent.putExtra(Constant.SHOW_BACK, false)
        startActivity(mainIntent)
        finish()
    }


    // API Call for Login
    private fun getParamsForLogin(): MutableMap<String, String> {
        // Preference values default to an empty string when they have never been saved;
        // SplashScreenActivity saves the device id and language code.
        val param = LinkedHashMap<String, String>()
        param[Constant.DEVICE_ID] = getPref(Constant.PREF_DEVICE_ID, "")
        param[Constant.DEVICE_TYPE] = Constant.ANDROID_DEVICE
        param[Constant.LANGUAGE_CODE] = getPref(Constant.PREF_LANGUAGE_CODE, "")
        param[Constant.LANGUAGE_ID] = getPref(Constant.PREF_LANGUAGE_ID, "")
        // The username and password are sent exactly as typed, with no trimming.
        param["username"] = findViewById<AppCompatEditText>(R.id.edtEmail).text.toString()
        param["password"] = findViewById<AppCompatEditText>(R.id.edtPassword).text.toString()
        return param
    }

    private fun getParamsForGeneralData(): MutableMap<String, String> {
        val params = LinkedHashMap<String, String>()
        params[Constant.LANGUAGE_CODE] = getPref(Constant.PREF_LANGUAGE_CODE, "")
        params[Constant.LANGUAGE_ID] = getPref(Constant.PREF_LANGUAGE_ID, "")
        return params
    }

    /**
     * Checks the fields in order and stops at the first failure, so only one alert is shown. For
     * example, a one-character username fails at once; a password must have at least 2 characters
     * and also pass Utils.isValidPassword.
     */
    private fun checkValidations(): Boolean {

        val emailText = findViewById<AppCompatEditText>(R.id.edtEmail).text?.toString()
        if (emailText.isNullOrEmpty() || emailText.length < 2) {
            showCustomAlert(
                getString(R.string.txt_alert),
                getString(R.string.txt_username_validation_msg)
            )
            return false
        }

        val passwordText = findViewById<AppCompatEditText>(R.id.edtPassword).text?.toString()
        if (passwordText.isNullOrEmpty() || passwordText.length < 2 || !Utils.isValidPassword(passwordText)) {
            showCustomAlert(
                getString(R.string.txt_alert),
                getString(R.string.txt_password_validation_msg)
            )
            return false
        }
        return true
    }

    private fun apiCallSignIn() {
        apiViewModel.callRunning.observe(this) {
            if (it != null) {
                Logger.v("Log Called")
            }
        }

        // If validation fails, no request is sent and no loader appears, so the alert is the only
        // feedback.
        if (checkValidations()) {
            showProgressLoader(true)
            apiViewModel.apiCallForApiId(
                0,
                Constant.LOGIN_URL,
                getParamsForLogin()
            ).observe(this, { mData ->

                if (mData != null) {
                    // The loader is hidden for any non-null response; an unsuccessful response
                    // leads to nothing further here.
                    showProgressLoader(false)
                    if (mData.success) {
                        val gson = Gson()
                        // The parsed user is saved as JSON together with the token and
                        // Constant.PREF_IS_LOGGED; SplashScreenActivity reads Constant.PREF_IS_LOGGED on the next launch.
                        Singleton.userObj =
                            gson.fromJson(mData.mData, UserDetailResponse::class.java)
                        Singleton.isUserLoggedIn = true
                        val strUserObj = gson.toJson(Singleton.userObj)
                        savePref(Constant.PREF_USER, strUserObj)
                        savePref(Constant.PREF_TOKEN, mData.token)
                        savePref(Constant.PREF_IS_LOGGED, true)
                        navigateToDashboard()
                    }
                }
            })
        }

        // Observes request errors; it hides the loader that was started above and shows the
        // server's message.
        apiViewModel.onError.observe(this) { error ->
            if (error != null) {
                showProgressLoader(false)
                showCustomAlert(getString(R.string.txt_alert), error.msg)
            }
        }

    }

    private fun apiCallGeneralDataUpdatedTime() {
        apiViewModel.apiCallForApiId(
            0,
            Constant.API_GET_GENERAL_DATA_UPDATED_TIME,
            getParamsForGeneralData()
        ).observe(this) { response ->
            if (response != null) {
                if (response.success) {
                    val generalUpdatedTime = response.update_time
                    val preUpdatedTime = getPref(Constant.PREF_GENERAL_DATA_UPDATED_TIME, "")
                    // On first launch the saved time is an empty string, so any time the server
                    // returns differs and triggers a full refresh. The old rows are deleted before
                    // apiCallGeneralData inserts new ones.
                    if (preUpdatedTime != generalUpdatedTime || allSegmentData.isEmpty()) {
                        allSegmentData.clear()
                        mViewModel.deleteCategory()
                        mViewModel.deletePlant()
                        mViewModel.deleteSegment()
                        // The new time is saved before the download finishes, so if that download
                        // fails, a later check refreshes again only when allSegmentData is empty.
                        savePref(Constant.PREF_GENERAL_DATA_UPDATED_TIME, generalUpdatedTime)
                        apiCallGeneralData()
                    }
                }
            }
        }
    }

    private fun getSegmentList() {
        // Reads the segments through a fresh getViewModel() call rather than through mViewModel.
        getViewModel().allSegment.observe(this) {
            if (it != null) {
                allSegmentData.clear()
                allSegmentData.addAll(it)
            }
        }
    }

    private fun apiCallGeneralData() {

        apiViewModel.apiCallForApiId(
            0,
            Constant.API_GET_GENERAL_DATA,
            getParamsForGeneralData()
        )
            .observe(this) { mData ->
                if (mData != null) {
                    if (mData.success) {
                        val mGson = Gson()
                        val generalData = mGson.fromJson(mData.mData, GeneralResponse::class.java)

                        // A list is inserted only when it is non-null and non-empty; otherwise its
                        // table stays empty after the deletes done earlier.
                        if (!generalData.category.isNullOrEmpty()) {
                            mViewModel.insertCategory(ArrayList(generalData.category!!))
                        }

                        if (!generalData.plant.isNullOrEmpty()) {
                            mViewModel.insertPlant(ArrayList(generalData.plant!!))
                        }

                        if (!generalData.segment.isNullOrEmpty()) {
                            mViewModel.insertSegment(ArrayList(generalData.segment!!))
                        }

                        // Observes the stored segments again so that allSegmentData reflects the
                        // newly inserted rows.
                        getSegmentList()
                    }
                }
            }
    }
}
