/*
 * Fetches the user's submitted kaizen records from the server, lists them, and opens the detail
 * screen for a chosen record or for a new, empty one. After onCreate sets the layout,
 * setUpActivity creates the view models and builds the adapter over the shared submittedKaizens
 * list. It then wires the click handlers and the recycler, and starts the fetch. The fetch
 * observes three LiveData sources: the running state drives the loader, a result replaces the list
 * contents in place, and an error shows an alert. Both ways of opening the detail screen pass the
 * kaizen through Singleton rather than the intent, so Singleton is set before startActivity.
 */
package com.ralnono.kaizen.android.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralnono.kaizen.android.R
import com.ralnono.kaizen.android.adapter.SubmittedKaizenAdapter
import com.ralnono.kaizen.android.api.ApiViewModel
import com.ralnono.kaizen.android.constant.Constant
import com.ralnono.kaizen.android.constant.Singleton
import com.ralnono.kaizen.android.extension.getPref
import com.ralnono.kaizen.android.extension.getViewModel
import com.ralnono.kaizen.android.extension.showCustomAlert
import com.ralnono.kaizen.android.extension.showProgressLoader
import com.ralnono.kaizen.android.helper.Logger
import com.ralnono.kaizen.android.listeners.OnRecyclerItemClick
import com.ralnono.kaizen.android.localdatabase.viewmodel.ViewModel
import com.ralnono.kaizen.android.model.KaizenResponse
import com.ralnono.kaizen.android.util.Utils
import com.google.gson.Gson

import io.reactivex.disposables.Disposable

class SubmittedKaizenActivity : AppCompatActivity(), View.OnClickListener,
    OnRecyclerItemClick {

    lateinit var mViewModel: ViewModel
    lateinit var apiViewModel: ApiViewModel
    private var disposableData: Disposable? = null
    private lateinit var submittedKaizenAdapter: SubmittedKaizenAdapter
    /**
     * The adapter holds this same list instance, so the list is only changed in place with clear
     * and addAll and never reassigned. A new list would leave the adapter showing the old one.
     */
    private var submittedKaizens = ArrayList<KaizenResponse>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submitted_kaizen)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.hide()
        setUpActivity()
    }

    private fun setUpActivity() {
        mViewModel = getViewModel()
        apiViewModel = ViewModelProvider(this).get(ApiViewModel::class.java)

        // Built before setRecycler attaches it, and over the same list that the API result fills
        // later.
        submittedKaizenAdapter = SubmittedKaizenAdapter(submittedKaizens, this, this)

        setClickListeners()
        setRecycler()

        // Runs last, after the adapter is attached, so the notifyDataSetChanged in the result
        // observer reaches a recycler that is already set up.
        apiCallForIncompleteKaizen()
    }

    private fun setClickListeners() {
        findViewById<AppCompatImageView>(R.id.btnBack).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btnAddNewKaizen).setOnClickListener(this)
    }

    private fun navigateToAddNewKaizen() {
        // The intent carries only the SHOW_BACK flag, so whatever kaizen the detail screen works
        // on comes through Singleton, which is prepared here first.
        Singleton.createEmptyKaizenObject()
        val mainIntent = Intent(this, KaizenDetailActivity::class.java)
        mainIntent.putExtra(Constant.SHOW_BACK, true)
        startActivity(mainIntent)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()
            R.id.btnAddNewKaizen -> navigateToAddNewKaizen()
        }
    }

    private fun setRecycler() {
        val layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )

        findViewById<RecyclerView>(R.id.rvSubmittedKaizen).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rvSubmittedKaizen).adapter = submittedKaizenAdapter
    }

    override fun onRecyclerItemClick(view: View, position: Int, type: String) {
        // The position indexes submittedKaizens directly, which lines up because the adapter shows
        // this same list. Singleton gets a reference to the element, not a copy.
        Singleton.objKaizen = submittedKaizens[position]
        // A null team_members is replaced with an empty list so the detail screen always receives
        // a non-null one.
        if (Singleton.objKaizen.team_members == null) {
            Singleton.objKaizen.team_members = arrayListOf()
        }
        val mIntent = Intent(this, KaizenDetailActivity::class.java)
        mIntent.putExtra(Constant.SHOW_BACK, true)
        startActivity(mIntent)
    }

    private fun getParamsForSubmittedKaizen() : Map<String, String> {
        // LinkedHashMap keeps the insertion order. Missing preferences fall back to an empty
        // string, so all three keys are always sent.
        val params: MutableMap<String, String> = LinkedHashMap()
        params[Constant.LANGUAGE_CODE] = getPref(Constant.PREF_LANGUAGE_CODE, "")
        params[Constant.LANGUAGE_ID] = getPref(Constant.PREF_LANGUAGE_ID, "")
        params[Constant.TOKEN] = getPref(Constant.PREF_TOKEN, "")
        return params
    }

    /**
     * call the web service to get the completed kaizen data
     */
    private fun apiCallForIncompleteKaizen() {
        // API Call Running status change
        apiViewModel.callRunning.observe(this) {
            it?.let { it1 ->
                Logger.v("Log Called")
                // isRunning shows or hides the loader while the request is in flight.
                showProgressLoader(it1.isRunning)
            }
        }

        apiViewModel.apiCallForApiId(
            0,
            Constant.API_KAIZEN_COMPLETED_DATA,
            getParamsForSubmittedKaizen()
        )
            .observe(this) {
                it?.let { it1 ->
                    showProgressLoader(false)

                    // On failure the current list is left as it was, and any message comes through
                    // the onError observer below.
                    if (it1.success) {
                        val gson = Gson()
                        // mData holds a JSON array, and each element is mapped onto a
                        // KaizenResponse.
                        val responseData: Array<KaizenResponse> =
                            gson.fromJson(it1.mData, Array<KaizenResponse>::class.java)
                        // Clearing before adding means a repeated delivery replaces the rows
                        // instead of duplicating them.
                        submittedKaizens.clear()
                        submittedKaizens.addAll(responseData)
                        // count walks the same index as forEach, so submittedKaizens[count] is the
                        // very object kaizenResponse refers to, and writes land on that element.
                        var count = 0
                        submittedKaizens.forEach { kaizenResponse ->
                            submittedKaizens[count].created_str =
                                Utils.formatDateTime(
                                    Constant.DATE_TIME_FORMAT,
                                    Constant.SERVER_DATE_TIME_FORMAT,
                                    kaizenResponse.created
                                )
                            submittedKaizens[count].updated_str =
                                Utils.formatDateTime(
                                    Constant.DATE_TIME_FORMAT,
                                    Constant.SERVER_DATE_TIME_FORMAT,
                                    kaizenResponse.updated
                                )
                            submittedKaizens[count].submitted_on_str =
                                Utils.formatDateTime(
                                    Constant.DATE_TIME_FORMAT,
                                    Constant.SERVER_DATE_TIME_FORMAT,
                                    kaizenResponse.submitted_on
                                )

                            // fall back to the record id when no kaizen id is set
                            if (kaizenResponse.kaizen_id <= 0) {
                                // For example, kaizen_id 0 with id 57 becomes kaizen_id 57. A
                                // positive kaizen_id is kept as it is.
                                submittedKaizens[count].kaizen_id = kaizenResponse.id
                            }
                            count++
                        }

                        // The whole data set is signalled as changed because every row was
                        // replaced and its date strings were rewritten.
                        submittedKaizenAdapter.notifyDataSetChanged()
                    }
                }
            }

        // Observe Web Service Errors
        apiViewModel.onError.observe(this) {
            it?.let { it1 ->
                showProgressLoader(false)
                // The loader is hidden first so the alert is not left behind a running progress
                // indicator.
                showCustomAlert(getString(R.string.txt_alert), it1.msg)
            }
        }
    }
}
