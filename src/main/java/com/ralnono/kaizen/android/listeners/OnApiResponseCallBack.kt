/*
 * Receives the outcome of an API call: a token refresh, success, an error response, or a failure
 * message.
 */
package com.ralnono.kaizen.android.listeners

import com.ralnono.kaizen.android.model.WebResponseModel

interface OnApiResponseCallBack {
    fun onTokenUpdated()

    fun onSuccess(response: WebResponseModel)

    fun onError(response: WebResponseModel)

    fun onFailure(message: String)
}
