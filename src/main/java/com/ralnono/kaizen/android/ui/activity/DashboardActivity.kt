/*
 * Shows the signed-in user's name and pending and completed counts from Singleton, and routes four
 * buttons to list, new-entry or sign-out flows. Dialog answers come back over Bus as OnSignOut or
 * OnVersionUpdate events, subscribed during onCreate and disposed in onDestroy. Each onResume
 * checks the stored Android version and, until that dialog is answered, offers at most one
 * download prompt that opens the stored URL.
 */
package com.ralnono.kaizen.android.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.ralnono.kaizen.android.R
import com.ralnono.kaizen.android.constant.Constant
import com.ralnono.kaizen.android.constant.Singleton
import com.ralnono.kaizen.android.dialogs.OkAlertDialogFragment
import com.ralnono.kaizen.android.extension.showCustomAlert
import com.ralnono.kaizen.android.extension.updateAppDataOnSignOut
import com.ralnono.kaizen.android.rxevent.Bus
import io.reactivex.disposables.Disposable

class DashboardActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Both subscriptions are disposed in onDestroy so their handlers do not outlive this activity.
     */
    private var disposableData: Disposable? = null
    private var disposableDataVersionUpdate: Disposable? = null
    /**
     * Set when the version dialog is shown and cleared when any OnVersionUpdate arrives, so
     * repeated resumes do not stack dialogs.
     */
    var isShown: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setUpActivity()
    }

    private fun setUpActivity() {
        //Receive events
        listenRxBus()

        setClickListeners()

        // The texts are filled once here and not on resume, while the button checks read
        // Singleton's counts afresh on each press.
        findViewById<AppCompatTextView>(R.id.tvName).text = Singleton.userObj.name
        findViewById<AppCompatTextView>(R.id.tvPendingCount).text = Singleton.userObj.incomplete_kaizens_count.toString()
        findViewById<AppCompatTextView>(R.id.tvCompletedCount).text = Singleton.userObj.complete_kaizens_count.toString()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from another screen checks the version again.
        checkAppVersion()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposableData?.dispose()
        disposableDataVersionUpdate?.dispose()
    }

    /**
     * Example: a stored version of "1.1" with no dialog open shows the prompt once; an empty value
     * or "1.0" shows nothing.
     */
    private fun checkAppVersion() {
        //Check if there is new app version available or not
        if (Singleton.app_version_android != "" && Singleton.app_version_android != "1.0" && !isShown){
            isShown = true
            // The second button label is empty and every event handed to the dialog is
            // OnVersionUpdate("1"), so whichever it posts, the listener below treats it as a
            // download request.
            val showVersionBottomSheet =
                OkAlertDialogFragment(getString(R.string.txt_new_app_version), getString(R.string.txt_new_app_version_available),
                    getString(R.string.txt_download_now), "", OnVersionUpdate("1"), OnVersionUpdate("1"),
                    OnVersionUpdate("1"))
            showVersionBottomSheet.show(supportFragmentManager, showVersionBottomSheet.tag)
        }
    }

    private fun setClickListeners(){
        findViewById<AppCompatImageView>(R.id.btnLogout).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btnViewPending).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btnViewSubmitted).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btnAddNewKaizen).setOnClickListener(this)
    }

    //Event bus receiver
    private fun listenRxBus() {
        //Listen for the sign out confirmation
        disposableData = Bus.listen(OnSignOut::class.java).subscribe {
            // Only "1", the event tied to the Yes button, signs out; "0" from No is ignored.
            if (it.data == "1") {
                updateAppDataOnSignOut(true)
            }
        }

        //Listen data from any other fragment. New version case
        disposableDataVersionUpdate = Bus.listen(OnVersionUpdate::class.java).subscribe {
            val update = it.data
            // Cleared before checking the answer so a later resume can prompt again.
            isShown = false
            if (update == "1"){
                //update app
                try {
                    // If nothing can handle the stored URL, startActivity throws (for example
                    // ActivityNotFoundException) and the catch shows a generic alert instead.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(Singleton.app_version_url)
                    startActivity(intent)
                }catch (ex: java.lang.Exception){
                    showCustomAlert(getString(R.string.txt_alert), getString(R.string.txt_something_went_wrong))
                }
            }
        }
    }

    /**
     * Payload posted back by the version dialog; "1" asks to open the download URL.
     */
    data class OnVersionUpdate(val data: String)

    override fun onClick(v: View?) {
        /**
         * A null view matches no branch, so the click is ignored.
         */
        when (v?.id) {
            R.id.btnLogout -> showSignOutConfirmation()
            R.id.btnViewPending -> btnPendingKaizenPressed()
            R.id.btnViewSubmitted -> btnSubmittedKaizenPressed()
            R.id.btnAddNewKaizen -> btnAddNewKaizenPressed()
        }
    }

    /**
     * Payload posted back by the sign-out dialog: "1" for Yes, "0" for No.
     */
    data class OnSignOut(val data: String)

    private fun btnPendingKaizenPressed(){
        /**
         * Opens the list only for a positive count; zero shows an alert instead of an empty
         * screen.
         */
        if (Singleton.userObj.incomplete_kaizens_count > 0){
            val nextScreen = Intent(this, IncompleteKaizenActivity::class.java)
            // Every screen started from here receives SHOW_BACK set to true.
            nextScreen.putExtra(Constant.SHOW_BACK, true)
            startActivity(nextScreen)
        }else{
            showCustomAlert(getString(R.string.txt_alert), getString(R.string.txt_no_pending_kaizen_validation_msg))
        }
    }

    private fun btnSubmittedKaizenPressed(){
        // Same rule as the pending list: a count of zero shows an alert rather than opening the
        // screen.
        if (Singleton.userObj.complete_kaizens_count > 0){
            val nextScreen = Intent(this, SubmittedKaizenActivity::class.java)
            nextScreen.putExtra(Constant.SHOW_BACK, true)
            startActivity(nextScreen)
        }else{
            showCustomAlert(getString(R.string.txt_alert), getString(R.string.txt_no_submitted_kaizen_validation_msg))
        }
    }

    private fun btnAddNewKaizenPressed(){
        // Runs before the detail screen starts, so whatever it sets in Singleton is already in
        // place when that screen reads it.
        Singleton.createEmptyKaizenObject()
        val nextScreen = Intent(this, KaizenDetailActivity::class.java)
        nextScreen.putExtra(Constant.SHOW_BACK, true)
        startActivity(nextScreen)
    }

    private fun showSignOutConfirmation(){
        // The dialog is given one OnSignOut event per button; the Bus listener set up in
        // listenRxBus reacts to whichever it posts.
        val showAlertBottomSheet =
            OkAlertDialogFragment(getString(R.string.txt_alert), getString(R.string.txt_sign_out_confirmation_msg),
                getString(R.string.txt_yes), getString(R.string.txt_no), OnSignOut("1"), OnSignOut("0"))
        showAlertBottomSheet.show(supportFragmentManager, showAlertBottomSheet.tag)
    }
}
