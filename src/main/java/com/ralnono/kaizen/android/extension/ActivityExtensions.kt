/*
 * Extension functions on AppCompatActivity that the screens share: showing or hiding the action
 * bar, keyboard and a progress overlay, launching activities, reading and writing preferences
 * through PrefsHelper, showing one alert at a time, and running the sign-out and user-detail API
 * calls. The API helpers get the activity's ApiViewModel from ViewModelProvider and build request
 * parameters from stored preferences with getParamsUserDetails. They observe the returned LiveData
 * with the activity as lifecycle owner. Shared state lives in Singleton (login flag, user object,
 * dialog flag) and in preferences, and sign-out resets both while keeping the language settings.
 */
package com.ralnono.kaizen.android.extension

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ralnono.kaizen.android.R
import com.ralnono.kaizen.android.api.ApiViewModel
import com.ralnono.kaizen.android.constant.Constant
import com.ralnono.kaizen.android.constant.Singleton
import com.ralnono.kaizen.android.dialogs.AlertDialogFragment
import com.ralnono.kaizen.android.dialogs.SuccessDialogFragment
import com.ralnono.kaizen.android.helper.Logger
import com.ralnono.kaizen.android.helper.PrefsHelper
import com.ralnono.kaizen.android.localdatabase.viewmodel.ViewModel
import com.ralnono.kaizen.android.model.ApiCallUiModel
import com.ralnono.kaizen.android.model.DialogModel
import com.ralnono.kaizen.android.model.UserDetailResponse
import com.ralnono.kaizen.android.model.WebResponseModel
import com.ralnono.kaizen.android.rxevent.Bus
import com.ralnono.kaizen.android.rxevent.Event
import com.ralnono.kaizen.android.ui.activity.DashboardActivity
import com.ralnono.kaizen.android.ui.activity.LoginActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson

/**
 * Does nothing when the activity has no support action bar.
 */
fun AppCompatActivity.showActionbar(showActionBar: Boolean) {
    if (showActionBar) {
        if (supportActionBar != null) supportActionBar!!.show()
    } else {
        if (supportActionBar != null) supportActionBar!!.hide()
    }
}

fun AppCompatActivity.removeStatusBar() {
    // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen bounds, so content can
    // extend under the status bar. The same value is passed as the mask, so only this flag
    // changes.
    window?.setFlags(
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
    )

}


/**
 * Parameters activity class
 * Parameters bundle data
 * Parameters isFinish true or false (it should true when either activity finish)
 * This function is used for launch new activity
 */
fun AppCompatActivity.launchActivity(
    destinationClass: Class<*>,
    bundle: Bundle?,
    isFinish: Boolean
) {
    val mIntent = Intent(this, destinationClass)
    bundle?.let {
        mIntent.putExtras(it)
    }
    startActivity(mIntent)
    // finish() runs after startActivity. With isFinish false, the caller stays on the back stack
    // beneath the new screen.
    if (isFinish) finish()
}


/**
 * This function is used for hiding the soft keyboard
 */
fun AppCompatActivity.hideKeyboard() {
    val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    //Find the currently focused view, so we can grab the correct window token from it.
    //If no view currently has focus, create a new one, just so we can grab a window token from it
    var view = this.currentFocus
    if (view == null) {
        view = View(this)
    }
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun AppCompatActivity.closeKeyboard() {
    // Unlike hideKeyboard, this takes the token from the decor view, so it does not depend on
    // which view holds focus.
    val mInputMethodManager = getSystemService(
        Context.INPUT_METHOD_SERVICE
    ) as InputMethodManager
    // Only hides, so a keyboard that is not showing stays closed.
    mInputMethodManager.hideSoftInputFromWindow(window.decorView.windowToken, 0)
}

fun AppCompatActivity.clearBackStack() {
    // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry on the fragment back stack. The
    // pop is queued rather than done immediately.
    this.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
}


/**
 * Either toggles an existing clPb view or, when none is found in the window, inflates
 * layout_progress into dlMain. Hiding when no clPb exists does nothing, and showing does nothing
 * when dlMain is also missing.
 */
fun AppCompatActivity.showProgressLoader(showLoader: Boolean) {
    // The keyboard is hidden on both show and hide calls.
    hideKeyboard()
    val mView = window.decorView
    if (mView.findViewById<View?>(R.id.clPb) != null) {
        val pbLoader = findViewById<ConstraintLayout>(R.id.clPb)
        if (showLoader) {
            pbLoader?.visibility = View.VISIBLE
        } else {
            pbLoader?.visibility = View.GONE
        }
    } else {
        if (showLoader) {
            val cl = mView.findViewById<ConstraintLayout>(R.id.dlMain)
            if (cl != null) {
                // Inflated with a null root, so the child gets its size only from the
                // ConstraintSet below.
                val child: View = layoutInflater.inflate(R.layout.layout_progress, null)
                Glide.with(this).asGif().load(R.drawable.loader)
                    .into(child.findViewById<AppCompatImageView>(R.id.ivGifProgress))
                cl.addView(child)
                val set = ConstraintSet()
                // A size of 0 means MATCH_CONSTRAINT. With all four edges tied to the parent, the
                // overlay fills dlMain.
                set.constrainHeight(child.id, 0)
                set.constrainWidth(child.id, 0)
                set.connect(child.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                set.connect(child.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                set.connect(child.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                set.connect(child.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                set.applyTo(cl)
            }
        }
    }
}


fun AppCompatActivity.updateAppDataOnSignOut(navigateToLogin: Boolean) {
    // Sign-out is requested first, so the parameters it builds still carry the stored token.
    // Preferences are cleared right after, before the server answers.
    signOutApiCall() //sign out from server
    savePref(Constant.PREF_IS_LOGGED, false)
    // The language code and id are read before clearPref and written back afterwards. The chosen
    // language therefore survives sign-out, while the token and login flag are gone.
    val languageCode = getPref(Constant.PREF_LANGUAGE_CODE, "")
    val languageId = getPref(Constant.PREF_LANGUAGE_ID, "")
    clearPref()
    savePref(Constant.PREF_LANGUAGE_CODE, languageCode)
    savePref(Constant.PREF_LANGUAGE_ID, languageId)
    Singleton.isUserLoggedIn = false
    Singleton.userObj = UserDetailResponse()
    if(navigateToLogin){
        val intent = Intent(this, LoginActivity::class.java)
        // CLEAR_TASK together with NEW_TASK starts LoginActivity as the root of a fresh task,
        // removing the current activities from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(Constant.SHOW_BACK, false)
        startActivity(intent)
    }
}

/**
 * Posts the logout request with the current preference parameters. On a successful response it
 * repeats the preference reset and opens LoginActivity with isFrom set to signOut. A failed
 * response is only logged.
 */
fun AppCompatActivity.signOutApiCall() {
    val mApiViewModel =
        ViewModelProvider(this).get(ApiViewModel::class.java)
    mApiViewModel.callRunning.observe(this, Observer<ApiCallUiModel?> {

    })
    val url = Constant.API_LOGOUT_USER
    // getParamsUserDetails is evaluated here, synchronously, so it reads the preferences before
    // any later clearPref in the caller.
    val mObserver = mApiViewModel.apiCallForApiId(
        0,
        url,
        getParamsUserDetails()
    )
    // Observed with this activity as owner, so the callback runs only while the activity is
    // started and is removed when it is destroyed.
    mObserver.observe(this, Observer<WebResponseModel?> { value ->
        value?.let{ _value->
            if (_value.success) {
                Logger.e("call success")
                savePref(Constant.PREF_IS_LOGGED, false)
                val languageCode = getPref(Constant.PREF_LANGUAGE_CODE, "")
                val languageId = getPref(Constant.PREF_LANGUAGE_ID, "")
                clearPref()
                savePref(Constant.PREF_LANGUAGE_CODE, languageCode)
                savePref(Constant.PREF_LANGUAGE_ID, languageId)
                val intent = Intent(this, LoginActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("isFrom", "signOut")
                startActivity(intent)
            } else {
                Logger.e("call fail")
            }
        }

    })

    mApiViewModel.onError.observe(this, Observer<DialogModel?> {

    })
}

//For SharedPreferences start
fun AppCompatActivity.savePref(key: String, data: String) {
    // Each overload forwards to the PrefsHelper method chosen by the type of the value.
    PrefsHelper.putValue(key, data)
}

fun AppCompatActivity.savePref(key: String, data: Int) {
    PrefsHelper.putValue(key, data)
}

fun AppCompatActivity.savePref(key: String, data: Double) {
    PrefsHelper.putValue(key, data)
}

fun AppCompatActivity.savePref(key: String, data: Boolean) {
    PrefsHelper.putValue(key, data)
}

/**
 * The type of the second argument selects which PrefsHelper getter is used.
 */
fun AppCompatActivity.getPref(key: String, data: String): String {
    return PrefsHelper.getValue(key, data)
}

fun AppCompatActivity.getPref(key: String, data: Int): Int {
    return PrefsHelper.getValue(key, data)
}

fun AppCompatActivity.getPref(key: String, data: Double): Double {
    return PrefsHelper.getValue(key, data)
}

fun AppCompatActivity.getPref(key: String, data: Boolean): Boolean {
    return PrefsHelper.getValue(key, data)
}

fun AppCompatActivity.clearPref() {
    PrefsHelper.removeAllPrefs()
}

fun AppCompatActivity.removePref(key: String) {
    PrefsHelper.removePref(key)
}


/**
 * Singleton.isDialogShowing blocks any further alert, including showSuccessAlert, for 10000 ms (10
 * s) after one is shown, whether or not the first is dismissed. A call made in that window is
 * dropped, not queued.
 */
fun AppCompatActivity.showCustomAlert(
    title: String,
    msg: String
) {
    if (!Singleton.isDialogShowing) {
        Singleton.isDialogShowing = true
        val bottomSheetFragment = AlertDialogFragment(title, msg)
        bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
        // Handler() binds to the calling thread's looper, so this must run on a thread that has
        // one, normally the main thread.
        Handler().postDelayed({
            Singleton.isDialogShowing = false
        }, 10000)
    }
}

/**
 * Uses the same flag and 10 s window as showCustomAlert, so the two kinds of alert block each
 * other.
 */
fun AppCompatActivity.showSuccessAlert(
    title: String,
    msg: String
) {
    if (!Singleton.isDialogShowing) {
        Singleton.isDialogShowing = true
        val bottomSheetFragment = SuccessDialogFragment(title, msg)
        bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
        Handler().postDelayed({
            Singleton.isDialogShowing = false
        }, 10000)
    }
}

/**
 * Returns the activity-scoped ViewModel from localdatabase.viewmodel. Repeated calls on the same
 * activity return the same instance.
 */
fun AppCompatActivity.getViewModel(): ViewModel {
    return ViewModelProvider(this).get(ViewModel::class.java)
}

fun AppCompatActivity.getParamsUserDetails(): MutableMap<String, String> {
    // A new map is built on each call from the current preferences, so the values reflect what is
    // stored at the moment of the call.
    val params = mutableMapOf<String, String>()
    val appVersionName = this.getPref(Constant.PREF_APP_VERSION, "")

    params[Constant.APP_VERSION] = appVersionName
    params[Constant.LANGUAGE_CODE] = this.getPref(Constant.PREF_LANGUAGE_CODE, "")
    params[Constant.LANGUAGE_ID] = this.getPref(Constant.PREF_LANGUAGE_ID, "")
    params[Constant.TOKEN] = this.getPref(Constant.PREF_TOKEN, "")

    return params
}

/**
 * Requests the user details. On success it parses mData into Singleton.userObj, marks the user
 * logged in, stores the app version fields and publishes OnFetchUserDetails on the Bus. With
 * navigateOnSuccess true, it then replaces this activity with DashboardActivity.
 */
fun AppCompatActivity.fetchUserDetails(navigateOnSuccess: Boolean = false) {
    val mApiViewModel =
        ViewModelProvider(this).get(ApiViewModel::class.java)
    mApiViewModel.callRunning.observe(this, Observer<ApiCallUiModel?> { })
    val url = Constant.API_USER_DETAILS
    val mObserver = mApiViewModel.apiCallForApiId(
        0,
        url, getParamsUserDetails()
    )
    mObserver.observe(this, Observer<WebResponseModel?> { value ->
        value?.let{ _value->
            if (_value.success) {
                Log.e("User Data", "" + _value)
                Singleton.userObj = Gson().fromJson(
                    _value.mData,
                    UserDetailResponse::class.java
                )
                Singleton.isUserLoggedIn = true
                Singleton.app_version_android = _value.app_version_android
                Singleton.app_version_url = _value.app_version_url
                // Singleton is updated before the event is published, so subscribers read the new
                // user object.
                Bus.publish(Event.OnFetchUserDetails(""))
                if (navigateOnSuccess) {
                    val mainIntent = Intent(this, DashboardActivity::class.java)
                    mainIntent.putExtra(Constant.SHOW_BACK, false)
                    startActivity(mainIntent)
                    finish()
                }
                Logger.e("call success")
            } else {
                Logger.e("call fail")
            }
        }
    })

    // Error code 23, or any error when navigateOnSuccess is true, sends the user to LoginActivity
    // and finishes this activity. For example, code 5 with navigateOnSuccess false shows an alert
    // with the message instead, subject to the 10 s dialog lock.
    mApiViewModel.onError.observe(this, Observer<DialogModel?> { value ->
        value?.let{ _value->
            if (_value.errorcode == 23 || navigateOnSuccess) {
                val mainIntent = Intent(this, LoginActivity::class.java)
                mainIntent.putExtra(Constant.SHOW_BACK, false)
                startActivity(mainIntent)
                finish()
            }else {
                showCustomAlert(getString(R.string.txt_alert), _value.msg)
            }
        }

    })
}
