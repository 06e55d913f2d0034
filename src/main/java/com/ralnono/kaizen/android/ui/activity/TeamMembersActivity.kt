/*
 * Lets the user pick a team member for one slot of the shared Kaizen record held in Singleton. On
 * creation it reads the other filled slots of Singleton.objKaizen.team_members to work out up to
 * two ids to exclude. It then wires the click listeners, the RecyclerView and the search box, and
 * requests members from the API with a loader shown. Each change to the search text sends a new
 * request with the same exclusions plus the current text, and each successful response replaces
 * the list and toggles the empty-state view. Tapping a row writes that member into the slot at
 * Singleton.editButtonIndex, sets a flag and closes the screen.
 */
package com.ralnono.kaizen.android.ui.activity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralnono.kaizen.android.R
import com.ralnono.kaizen.android.adapter.TeamMemberAdapter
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
import com.ralnono.kaizen.android.model.TeamMembersResponse
import com.google.gson.Gson
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_team_members.*

class TeamMembersActivity : AppCompatActivity(), View.OnClickListener, OnRecyclerItemClick {

    private lateinit var teamMemberAdapter: TeamMemberAdapter
    // The list is cleared and refilled in place rather than reassigned, so the instance handed to
    // the adapter is the one that notifyDataSetChanged reports on.
    private val arrTeamMembers = ArrayList<TeamMembersResponse>()
    lateinit var mViewModel: ViewModel
    lateinit var apiViewModel: ApiViewModel
    private var disposableData: Disposable? = null
    // These are the ids of members already chosen in the other slots. They stay 0 when that slot
    // is absent and are sent as strings either way.
    var excludeId1 = 0
    var excludeId2 = 0

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()
            R.id.tvCancel -> cancelClick()
            R.id.ivCloseIcon -> clearClick()
        }
    }

    // position indexes arrTeamMembers, so it must match the list as last loaded.
    // Singleton.editButtonIndex must be a valid index into team_members, or the assignment throws.
    override fun onRecyclerItemClick(view: View, position: Int, type: String) {
        Singleton.isTeamMemberNavigated = true
        Singleton.objKaizen.team_members!![Singleton.editButtonIndex] =
            arrTeamMembers[position]
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_members)
        supportActionBar?.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.hide()
        setUpActivity()
    }


    private fun setUpActivity() {
        mViewModel = getViewModel()
        apiViewModel = ViewModelProvider(this).get(ApiViewModel::class.java)
        teamMemberAdapter = TeamMemberAdapter(arrTeamMembers, this, this)

        // Exclude the team members already chosen in the other slots
        if (Singleton.objKaizen.team_members!!.size > 1) {
            // For example, with three members and editButtonIndex 1, excludeId1 becomes the id in
            // slot 0 and excludeId2 the id in slot 2.
            if (Singleton.editButtonIndex == 0) {
                excludeId1 = Singleton.objKaizen.team_members!![1].id
                if (Singleton.objKaizen.team_members!!.size > 2) {
                    excludeId2 = Singleton.objKaizen.team_members!![2].id
                }

            } else if (Singleton.editButtonIndex == 1) {
                excludeId1 = Singleton.objKaizen.team_members!![0].id
                if (Singleton.objKaizen.team_members!!.size > 2) {
                    excludeId2 = Singleton.objKaizen.team_members!![2].id
                }

            } else {
                // This branch is reached for any editButtonIndex other than 0 or 1, so slots 0 and
                // 1 are the ones excluded.
                excludeId1 = Singleton.objKaizen.team_members!![0].id
                if (Singleton.objKaizen.team_members!!.size > 1) {
                    excludeId2 = Singleton.objKaizen.team_members!![1].id
                }

            }
        } else if (Singleton.objKaizen.team_members!!.size == 1) {
            // With a single member, that member's id is excluded whatever editButtonIndex is.
            excludeId1 = Singleton.objKaizen.team_members!![0].id
        }

        setClickListeners()
        setRecycler()
        setSearch()

        // Only this first load shows the progress loader; loads driven by search pass false.
        apiCallToGetTeamMembers(true)
    }

    private fun setSearch() {
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // A null value takes the else branch. tvCancel is only hidden by cancelClick,
                // never here.
                if (s != null && s.isEmpty()) {
                    ivCloseIcon.visibility = View.GONE
                } else {
                    tvCancel.visibility = View.VISIBLE
                    ivCloseIcon.visibility = View.VISIBLE
                }
                // Every keystroke issues a request, including when the text becomes empty.
                apiCallToGetTeamMembers(false)
            }
        })

        edtSearch.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
        }
    }

    // Clearing the text fires onTextChanged, which hides the close icon and requests the
    // unfiltered list.
    private fun cancelClick() {
        edtSearch.text?.clear()
        edtSearch.clearFocus()
        tvCancel.visibility = View.GONE
    }

    private fun clearClick() {
        edtSearch.text?.clear()
    }

    private fun setClickListeners() {
        btnBack.setOnClickListener(this)
        ivCloseIcon.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
    }

    // toggleSoftInput flips the keyboard's current visibility rather than only hiding it.
    private fun closeKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(
            InputMethodManager.SHOW_IMPLICIT, 0
        )
    }


    private fun setRecycler() {
        rvTeamMembers.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvTeamMembers.adapter = teamMemberAdapter
    }

    // Language and token come from preferences and default to an empty string when unset. The
    // exclusion ids and the live search text are added alongside them.
    private fun getParamsForTeamMembers(): MutableMap<String, String> {
        val params = mutableMapOf<String, String>()
        params[Constant.LANGUAGE_CODE] = getPref(Constant.PREF_LANGUAGE_CODE, "")
        params[Constant.LANGUAGE_ID] = getPref(Constant.PREF_LANGUAGE_ID, "")
        params[Constant.TOKEN] = getPref(Constant.PREF_TOKEN, "")
        params["exclude_id_1"] = excludeId1.toString()
        params["exclude_id_2"] = excludeId2.toString()
        params["search"] = edtSearch.text.toString()
        return params
    }

    // Each run registers observers on callRunning and onError, plus one on the LiveData returned
    // for this request, all owned by this activity.
    private fun apiCallToGetTeamMembers(isLoader: Boolean = false) {
        val params = getParamsForTeamMembers()

        apiViewModel.callRunning.observe(this, { api_running ->
            api_running?.apply {
                Logger.v("Log Called")
                if (isLoader) {
                    // Only calls made with isLoader true drive the progress loader from isRunning.
                    showProgressLoader(isRunning)
                }
            }
        })
        apiViewModel.apiCallForApiId(
            0,
            Constant.API_KAIZEN_TEAM_MEMBERS_DATA,
            params
        ).observe(this, {
            it?.apply {
                // Responses with success false leave the current list and its visibility as they
                // were.
                if (it.success) {
                    val gson = Gson()
                    val responseData =
                        gson.fromJson(it.mData, Array<TeamMembersResponse>::class.java)

                    arrTeamMembers.clear()
                    arrTeamMembers.addAll(responseData)
                    // An empty result shows tvNoData and hides the list.
                    if (arrTeamMembers.size == 0) {
                        tvNoData.visibility = View.VISIBLE
                        rvTeamMembers.visibility = View.GONE
                    } else {
                        tvNoData.visibility = View.GONE
                        rvTeamMembers.visibility = View.VISIBLE
                    }

                    teamMemberAdapter.notifyDataSetChanged()
                }
            }
        })
        apiViewModel.onError.observe(this, {
            it?.apply {
                // Shows an alert titled with txt_alert and carrying the error's msg.
                showCustomAlert(getString(R.string.txt_alert), it.msg)
            }
        })
    }

}
