/*
 * Runs form, multipart and JSON POST requests through WebServicesHelper and turns their callbacks
 * into LiveData. Each method posts a running flag for its apiId, builds the helper (headers first,
 * then parameters), sends it, and returns a fresh result holder at once. The callback later fills
 * that holder with the response on success or server error, leaves it unset on failure, and posts
 * an error dialog for server errors and for non-empty failure messages. The running and error
 * holders are shared fields that are swapped for new ones during every call, so observers must
 * fetch callRunning and onError again rather than keep one reference.
 */
package com.ralnono.kaizen.android.api

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralnono.kaizen.android.constant.Constant.Companion.AUTH
import com.ralnono.kaizen.android.constant.Constant.Companion.LANGUAGE_CODE
import com.ralnono.kaizen.android.constant.Constant.Companion.LANGUAGE_ID
import com.ralnono.kaizen.android.constant.Constant.Companion.TOKEN
import com.ralnono.kaizen.android.helper.Logger
import com.ralnono.kaizen.android.listeners.OnApiResponseCallBack
import com.ralnono.kaizen.android.model.ApiCallUiModel
import com.ralnono.kaizen.android.model.DialogModel
import com.ralnono.kaizen.android.model.WebResponseModel
import com.syvobex.kinderparents.helper.WebServicesHelper

import java.io.File

class ApiViewModel : ViewModel() {
    /**
     * Backing holder for running state; every callback replaces it with an empty holder, so an
     * observer attached to an older instance stops hearing about later calls.
     */
    private var isCallRunning = MutableLiveData<ApiCallUiModel>()
    /**
     * Returns whichever holder is current at the moment of reading, not a fixed one.
     */
    val callRunning: MutableLiveData<ApiCallUiModel>
        get() = isCallRunning
    private var mDialog = MutableLiveData<DialogModel>()
    /**
     * Returns the holder created by the most recent call start.
     */
    val onError: MutableLiveData<DialogModel>
        get() = mDialog

    /**
     * ////////////////////////////////
     * ///// API CALLS  /////////////
     * ////////////////////////////////
     */

    fun apiCallForApiId(apiId: Int, url: String, params: Map<String, String>): MutableLiveData<WebResponseModel> {
        // Marks this apiId as running before the request starts; every callback below posts false
        // for the same apiId to this same holder, even after a later call's end has replaced it.
        val running = isCallRunning
        // postValue works from any thread, but if the callback posts false before the main thread
        // delivers this true, observers may see only the false.
        running.postValue(ApiCallUiModel(true, apiId))
        // A new result holder per call; only this call's callback writes to it.
        val data = MutableLiveData<WebResponseModel>()
        try {
            // Each call gets a fresh error holder, so onError must be read after this call starts
            // to see this call's errors; a later call's start does not take them.
            mDialog = MutableLiveData()
            val dialog = mDialog
            val wsh = WebServicesHelper(url)
            wsh.generateHeaders()
            wsh.addBodyParam(params)
            wsh.postFormBody(object : OnApiResponseCallBack {
                override fun onSuccess(response: WebResponseModel) {
                    running.postValue(ApiCallUiModel(false, apiId))
                    // Server errors are also delivered here, so observers of the returned holder
                    // must check the response themselves; only onFailure leaves it without a
                    // value.
                    data.postValue(response)
                    // The captured running holder has already received false; the new empty holder
                    // is the one the next call will post into.
                    isCallRunning = MutableLiveData()
                }

                override fun onError(response: WebResponseModel) {
                    running.postValue(ApiCallUiModel(false, apiId))
                    data.postValue(response)
                    val msg = response.errorMsg
                    dialog.postValue(DialogModel(true, msg))
                    isCallRunning = MutableLiveData()
                }

                override fun onFailure(message: String) {
                    running.postValue(ApiCallUiModel(false, apiId))
                    // An empty message still clears the running flag but shows no dialog.
                    if (message.isNotEmpty()) {
                        dialog.postValue(DialogModel(true, message))
                    }
                    isCallRunning = MutableLiveData()
                }

                // A token update changes none of the three holders.
                override fun onTokenUpdated() {}
            })
        } catch (e: Exception) {
            // If building or sending throws, the returned holder never gets a value and no false
            // is posted for this apiId.
            Logger.e(e.printStackTrace().toString())
        }
        // Returned before any response arrives; the value comes later through the callback.
        return data
    }

    fun apiCallForUploadImage(
        apiId: Int, url: String, params: Map<String, String>, name: String,
        file: File?, mediaType: String
    ): MutableLiveData<WebResponseModel> {
        val running = isCallRunning
        running.postValue(ApiCallUiModel(true, apiId))
        val data = MutableLiveData<WebResponseModel>()
        try {
            mDialog = MutableLiveData()
            val dialog = mDialog
            val wsh = WebServicesHelper(url)
            wsh.generateHeaders()
            // A null file sends only the text parts; otherwise the file goes under the key name
            // with the given mediaType, ahead of the text parameters.
            if (file != null) wsh.addMultiPartBodyParam(name, file, mediaType)
            wsh.addMultiPartBodyParam(params)
            wsh.postMultiPartForm(object : OnApiResponseCallBack {
                override fun onSuccess(response: WebResponseModel) {
                    running.postValue(ApiCallUiModel(false, apiId))
                    data.postValue(response)
                    isCallRunning = MutableLiveData()
                }

                override fun onError(response: WebResponseModel) {
                    running.postValue(ApiCallUiModel(false, apiId))
                    data.postValue(response)
                    val msg = response.errorMsg
                    dialog.postValue(DialogModel(true, msg))
                    isCallRunning = MutableLiveData()
                }

                override fun onFailure(message: String) {
                    running.postValue(ApiCallUiModel(false, apiId))
                    if (message.isNotEmpty()) {
                        dialog.postValue(DialogModel(true, message))
                    }
                    isCallRunning = MutableLiveData()
                }

                override fun onTokenUpdated() {}
            })
        } catch (e: Exception) {
            Logger.e(e.printStackTrace().toString())
        }
        return data
    }


    /**
     * apiId defaults to 0, so callers that omit it report running state under 0.
     */
    fun apiWithEncodeJson(apiId: Int = 0, url: String, params: Map<String, String>): MutableLiveData<WebResponseModel> {
        val running = isCallRunning
        running.postValue(ApiCallUiModel(true, apiId))
        val data = MutableLiveData<WebResponseModel>()
        try {
            mDialog = MutableLiveData()
            val dialog = mDialog
            val wsh = WebServicesHelper(url)
            wsh.generateHeaders()
            // Only these four keys and "data" are read from params; any other entry is ignored,
            // and a missing key is sent as an empty string. Example: params {token to "t"} sends
            // language_id "", language_code "", token "t", Authorization "" and data "".
            wsh.addJSONParam(LANGUAGE_ID, params[LANGUAGE_ID] ?: "")
            wsh.addJSONParam(LANGUAGE_CODE, params[LANGUAGE_CODE] ?: "")
            wsh.addJSONParam(TOKEN, params[TOKEN] ?: "")
            wsh.addJSONParam(AUTH, params[AUTH] ?: "")
            // The "data" entry goes through addJSONObjParam instead of addJSONParam like the four
            // keys above.
            wsh.addJSONObjParam("data", params["data"] ?: "")
            wsh.postJSON(object : OnApiResponseCallBack {
                override fun onSuccess(response: WebResponseModel) {
                    running.postValue(ApiCallUiModel(false, apiId))
                    data.postValue(response)
                    isCallRunning = MutableLiveData()
                }

                override fun onError(response: WebResponseModel) {
                    running.postValue(ApiCallUiModel(false, apiId))
                    data.postValue(response)
                    val msg = response.errorMsg
                    dialog.postValue(DialogModel(true, msg))
                    isCallRunning = MutableLiveData()
                }

                override fun onFailure(message: String) {
                    running.postValue(ApiCallUiModel(false, apiId))
                    if (message.isNotEmpty()) {
                        dialog.postValue(DialogModel(true, message))
                    }
                    isCallRunning = MutableLiveData()
                }

                override fun onTokenUpdated() {}
            })
        } catch (e: Exception) {
            Logger.e(e.printStackTrace().toString())
        }
        return data
    }


}
