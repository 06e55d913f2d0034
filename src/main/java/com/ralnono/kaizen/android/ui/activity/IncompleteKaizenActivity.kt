/*
 * Lists pending kaizens fetched from the server and lets the user open one, or start a new one, in
 * KaizenDetailActivity. onCreate builds the adapter over pendingKaizens, wires the views and sends
 * one request using the language and token stored in preferences. A successful reply is kept as
 * raw JSON in responseStr and parsed into pendingKaizens. onResume parses that same JSON again, so
 * returning from the detail screen rebuilds the list as fresh objects instead of fetching it
 * again. The chosen item reaches the detail screen through Singleton.objKaizen, which is set
 * before the activity starts.
 */
package com.ralnono.kaizen.android.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralnono.kaizen.android.R
import com.ralnono.kaizen.android.adapter.IncompleteKaizenAdapter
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

class IncompleteKaizenActivity : AppCompatActivity(), View.OnClickListener, OnRecyclerItemClick {

    lateinit var apiViewModel: ApiViewModel

    lateinit var mViewModel : ViewModel

    private var disposableData : Disposable? = null

    /**
     * The adapter holds this same list, so updateOnDataLoad clears and refills it rather than
     * assigning a new list.
     */
    private var pendingKaizens = arrayListOf<KaizenResponse>()

    private lateinit var incompleteKaizenAdapter : IncompleteKaizenAdapter

    /**
     * Holds the last successful response body; while it is empty nothing has loaded yet.
     */
    private var responseStr = ""

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnAddNewKaizen -> {
                navigateToAddNewKaizen()
            }
            R.id.btnBack -> {
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // On first launch onResume runs before the request returns, so the empty check skips
        // parsing until data exists.
        if (responseStr != "") {
            updateOnDataLoad()
        }
    }

    override fun onRecyclerItemClick(view : View, position : Int, type : String) {
        // position indexes pendingKaizens, the list the adapter was built on, so it matches the
        // tapped row.
        Singleton.objKaizen = pendingKaizens[position]

        // Makes sure team_members is never null on the item handed to the detail screen.
        if (Singleton.objKaizen.team_members == null) {
            Singleton.objKaizen.team_members = arrayListOf()
        }
        val mIntent = Intent(this, KaizenDetailActivity::class.java)
        mIntent.putExtra(Constant.SHOW_BACK, true)
        startActivity(mIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_incomplete_kaizen)

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.hide()
        }

        setUpActivity()
    }

    private fun setUpActivity() {
        mViewModel = getViewModel()
        apiViewModel = ViewModelProvider(this)[ApiViewModel::class.java]

        // Built before setRecycler attaches it, over the list that updateOnDataLoad refills.
        incompleteKaizenAdapter = IncompleteKaizenAdapter(pendingKaizens, this, this)

        setClickListeners()
        setRecycler()
        apiCallForIncompleteKaizen()
    }

    private fun setClickListeners() {
        findViewById<AppCompatImageView>(R.id.btnBack).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btnAddNewKaizen).setOnClickListener(this)
    }

    private fun navigateToAddNewKaizen() {
        // Unlike onRecyclerItemClick, the shared kaizen comes from createEmptyKaizenObject rather
        // than from a list item.
        Singleton.createEmptyKaizenObject()
        val mIntent = Intent(this, KaizenDetailActivity::class.java)
        mIntent.putExtra(Constant.SHOW_BACK, true)
        startActivity(mIntent)
    }

    private fun setRecycler() {
        val lManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvPendingKaizen).layoutManager = lManager
        findViewById<RecyclerView>(R.id.rvPendingKaizen).adapter = incompleteKaizenAdapter
    }

    private fun getParamsForIncompleteKaizen (): MutableMap<String, String> {
        // A LinkedHashMap keeps the parameters in insertion order, and any missing preference is
        // sent as an empty string.
        val params: MutableMap<String, String> = LinkedHashMap()
        params[Constant.LANGUAGE_CODE] = this.getPref(Constant.PREF_LANGUAGE_CODE, "")
        params[Constant.LANGUAGE_ID] = this.getPref(Constant.PREF_LANGUAGE_ID, "")
        params[Constant.TOKEN] = this.getPref(Constant.PREF_TOKEN, "")
        return params
    }

    private fun apiCallForIncompleteKaizen() {
        // Shows or hides the progress loader from the running state that the view model reports.
        apiViewModel.callRunning.observe(this) {
            it?.let { values ->
                Logger.v("Log Called")
                this.showProgressLoader(values.isRunning)
            }
        }

        // Only a result with success set is cached and parsed; in every case the loader is hidden
        // first.
        apiViewModel.apiCallForApiId(0, Constant.API_KAIZEN_PENDING_DATA, getParamsForIncompleteKaizen()).observe(this) {
            it?.let {values ->
                this.showProgressLoader(false)
                if (values.success) {
                    responseStr = values.mData
                    updateOnDataLoad()
                }
            }
        }

        // Errors hide the loader and show the message in an alert.
        apiViewModel.onError.observe(this) {
            it?.let { values ->
                this.showProgressLoader(false)
                this.showCustomAlert(getString(R.string.txt_alert), values.msg)
            }
        }
    }

    private fun updateOnDataLoad() {
        val gson = Gson()
        // The whole body is parsed as a JSON array, so an empty array leaves the list empty.
        val responseData : Array<KaizenResponse> = gson.fromJson(responseStr, Array<KaizenResponse>::class.java)
        pendingKaizens.clear()
        pendingKaizens.addAll(responseData)

        pendingKaizens.forEachIndexed { index, kaizenResponse ->
            pendingKaizens[index].created_str = Utils.formatDateTime(Constant.DATE_TIME_FORMAT, Constant.SERVER_DATE_TIME_FORMAT ,kaizenResponse.created)
            pendingKaizens[index].updated_str = Utils.formatDateTime(Constant.DATE_TIME_FORMAT, Constant.SERVER_DATE_TIME_FORMAT ,kaizenResponse.updated)
            // Falls back to id when kaizen_id is not positive. For example, kaizen_id 0 with id 42
            // becomes 42, while a kaizen_id of 7 is kept.
            if (kaizenResponse.kaizen_id <= 0) {
                pendingKaizens[index].kaizen_id = kaizenResponse.id
            }
        }

        // The whole list may have changed, so the adapter is told to redraw all of it.
        incompleteKaizenAdapter.notifyDataSetChanged()
    }
}
