/*
 * Builds one HTTP request at a time with OkHttp and delivers the server's reply to an
 * OnApiResponseCallBack. Callers first fill the shared builders: headers on the request builder,
 * query parameters on the URL builder, and fields on the form, multipart or JSON body. They then
 * call one verb method, which builds the Request and passes it to createClient. createClient makes
 * a fresh client, enqueues the call and routes the outcome to onSuccess, onError or onFailure,
 * using parseResponse to turn the body text into a WebResponseModel. Because the builders are
 * fields, everything added stays in place for any later send on the same instance.
 */
package com.syvobex.kinderparents.helper

import android.content.Context
import com.ralnono.kaizen.android.R
import com.ralnono.kaizen.android.application.Kaizen
import com.ralnono.kaizen.android.helper.Logger
import com.ralnono.kaizen.android.listeners.OnApiResponseCallBack
import com.ralnono.kaizen.android.model.WebResponseModel
import com.ralnono.kaizen.android.util.Utils
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * post and put methods send to url exactly as given, while get and delete use the URL rebuilt from
 * urlBuilder with its query parameters; mContext is accepted but not stored.
 */
class WebServicesHelper(private val url: String, mContext: Context? = null) {

    /**
     * Holds the client made by the most recent createClient call; each send replaces it.
     */
    private var mClient: OkHttpClient? = null
    private val requestJsonObject = JSONObject()
    /**
     * Media type for the bodies built by postJSON and putJSON.
     */
    private val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
    /**
     * Null when url does not parse as an HTTP or HTTPS URL; then addQueryParam adds nothing and
     * get/delete pass the text "null" to request.url.
     */
    private val urlBuilder = url.toHttpUrlOrNull()?.newBuilder()
    private val formBody = FormBody.Builder()
    private val multiPartBody = MultipartBody.Builder().setType(MultipartBody.FORM)
    /**
     * Shared request builder, so headers added here go into every request the verb methods build;
     * postMultiPartFormS uses its own builder instead.
     */
    private val request = Request.Builder()

    /**
     * addHeader appends rather than replaces, so calling this twice sends two Authorization
     * headers.
     */
    fun generateHeaders() {
        //TODO Add API Headers if required here
        request.addHeader("Authorization", "Bearer YOUR_API_TOKEN")
    }


    fun removeHeaders() {

    }

    fun addHeader(name: String, value: String) {
        request.addHeader(name, value)
    }

    /**
     * HttpUrl.Builder encodes the value, and a repeated name adds a second parameter rather than
     * overwriting the first.
     */
    fun addQueryParam(name: String, value: String) {
        urlBuilder?.addQueryParameter(name, value)
    }

    fun addQueryParam(params: MutableMap<String, String>) {
        for ((key, value) in params) {
            urlBuilder?.addQueryParameter(key, value)
        }
    }

    fun addBodyParam(name: String, value: String) {
        formBody.add(name, value)
    }

    /**
     * The Authorization field goes into the form ahead of the map's entries.
     */
    fun addBodyParam(params: Map<String, String>) {
        formBody.add("Authorization", "Bearer YOUR_API_TOKEN")
        for ((key, value) in params) {
            formBody.add(key, value)
        }
    }

    /**
     * The part carries the field name, the file's own name as filename, and the file's bytes with
     * the given media type (image/png when omitted).
     */
    fun addMultiPartBodyParam(name: String, file: File, mediaType: String = "image/png") {
        multiPartBody.addFormDataPart(name, file.name, RequestBody.create(mediaType.toMediaType(), file))
    }

    /**
     * Text fields go in first, and the Authorization field is appended after them.
     */
    fun addMultiPartBodyParam(params: Map<String, String>) {
        for ((key, value) in params) {
            multiPartBody.addFormDataPart(key, value)
        }
        multiPartBody.addFormDataPart("Authorization", "Bearer YOUR_API_TOKEN")
    }

    /**
     * JSONObject.put replaces any earlier value under the same key; on a JSONException the key is
     * logged and left unchanged.
     */
    fun addJSONParam(key: String, value: String) {
        try {
            requestJsonObject.put(key, value)
        } catch (e: JSONException) {
            e.printStackTrace()
            Logger.e("JsonException${e.message}")
        }

    }

    fun addJSONParam(params: Map<String, String>) {
        for ((key, value) in params) {
            try {
                requestJsonObject.put(key, value)
            } catch (e: JSONException) {
                e.printStackTrace()
                Logger.e("JsonException${e.message}")
            }
        }
    }

    fun addJSONParam(key: String, value: Int) {
        try {
            requestJsonObject.put(key, value)
        } catch (e: JSONException) {
            e.printStackTrace()
            Logger.e("JsonException${e.message}")
        }

    }

    /**
     * A NaN or infinite value makes put throw JSONException, so such a value is logged and not
     * added.
     */
    fun addJSONParam(key: String, value: Double) {
        try {
            requestJsonObject.put(key, value)
        } catch (e: JSONException) {
            e.printStackTrace()
            Logger.e("JsonException${e.message}")
        }
    }

    /**
     * value must be JSON array text such as "[1,2]"; any other text fails to parse and the key is
     * not added.
     */
    fun addJSONArrayParam(key: String, value: String) {
        try {
            requestJsonObject.put(key, JSONArray(value))
        } catch (e: JSONException) {
            e.printStackTrace()
            Logger.e("JsonException${e.message}")
        }
    }

    /**
     * value must be JSON object text such as "{\"a\":1}"; otherwise the exception is logged and
     * the key is skipped.
     */
    fun addJSONObjParam(key: String, value: String) {
        try {
            requestJsonObject.put(key, JSONObject(value))
        } catch (e: JSONException) {
            e.printStackTrace()
            Logger.e("JsonException${e.message}")
        }
    }

    /**
     * No method is set on the builder, so OkHttp sends a GET.
     */
    fun get(onApiResponseCallBack: OnApiResponseCallBack) {
        val url = urlBuilder?.build().toString()
        val request = request.url(url).build()
        createClient(request, onApiResponseCallBack)
    }

    fun delete(onApiResponseCallBack: OnApiResponseCallBack) {
        val url = urlBuilder?.build().toString()
        val request = request.url(url).delete().build()
        createClient(request, onApiResponseCallBack)
    }

    /**
     * With no JSON fields added, no request is made and the callback is never invoked.
     */
    fun postJSON(onApiResponseCallBack: OnApiResponseCallBack) {
        if (requestJsonObject.length() > 0) {
            val body = RequestBody.create(JSON, requestJsonObject.toString())
            val request = request.url(url).post(body).build()
            createClient(request, onApiResponseCallBack)
        }
    }

    /**
     * The Authorization field is appended on every call, so sending twice from one instance
     * repeats it.
     */
    fun postFormBody(onApiResponseCallBack: OnApiResponseCallBack) {
        formBody.add("Authorization", "Bearer YOUR_API_TOKEN")
        val mFormBody = formBody.build()
        val request = request.url(url).post(mFormBody).build()
        createClient(request, onApiResponseCallBack)
    }

    fun postMultiPartForm(onApiResponseCallBack: OnApiResponseCallBack) {
        val multiPart = multiPartBody.build()
        val request = request.url(url).post(multiPart).build()
        createClient(request, onApiResponseCallBack)
    }


    /**
     * Builds its own multipart body (a title field, the file, then params) and sends it to a fixed
     * image-upload endpoint with a Client-ID header, ignoring url, the shared request builder and
     * the other body builders.
     */
    fun postMultiPartFormS(
        name: String, file: File, mediaType: String = "image/png",
        params: MutableMap<String, String>,
        onApiResponseCallBack: OnApiResponseCallBack
    ) {
        val IMGUR_CLIENT_ID = "YOUR_IMGUR_CLIENT_ID"
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("title", "Square Logo")
            .addFormDataPart(
                name, file.name,
                RequestBody.create(mediaType.toMediaType(), file)
            )
            .apply { for ((key, value) in params) addFormDataPart(key, value) }
            .build()


// Create the request
        val request: Request = Request.Builder().header("Authorization", "Client-ID" + IMGUR_CLIENT_ID)
            .url("https://api.imgur.com/3/image")
            .post(requestBody)
            .build()

// Execute the request

        createClient(request, onApiResponseCallBack)
    }

    /**
     * As with postJSON, an empty JSON object means nothing is sent and no callback fires.
     */
    fun putJSON(onApiResponseCallBack: OnApiResponseCallBack) {
        if (requestJsonObject.length() > 0) {
            val body = RequestBody.create(JSON, requestJsonObject.toString())
            val request = request.url(url).put(body).build()
            createClient(request, onApiResponseCallBack)
        }
    }

    /**
     * Unlike postFormBody, no Authorization field is added here.
     */
    fun putFormBody(onApiResponseCallBack: OnApiResponseCallBack) {
        val mFormBody = formBody.build()
        val request = request.url(url).put(mFormBody).build()
        createClient(request, onApiResponseCallBack)
    }


    /**
     * To handle API HTTP response via callbacks
     * @param request contains actual server request
     * @param onApiResponseCallBack to response Handler for the caller, contains mData for Success
     *                              and error in Error callback
     */
    private fun createClient(request: Request, onApiResponseCallBack: OnApiResponseCallBack) {
        // When offline, onFailure runs at once on the calling thread and no request is made.
        if (Utils.isInternetConnected()) {
            // Logs full request and response bodies, while the value of any Authorization header
            // is hidden in that output.
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BODY
            logging.redactHeader("Authorization")
            val b = OkHttpClient.Builder()
            // Each of the read, write and connect phases may take up to 120 seconds before failing
            // through onFailure.
            b.readTimeout(120, TimeUnit.SECONDS)
            b.writeTimeout(120, TimeUnit.SECONDS)
            b.connectTimeout(120, TimeUnit.SECONDS)
            b.addInterceptor(logging)

            val client = b.build()
            mClient = client
            Logger.e("=============================================================================================")
            bodyToString(request)
            // enqueue returns immediately; OkHttp runs the call and both callback methods on its
            // own background thread, not the caller's thread.
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // A null exception message reaches the caller as the text "null".
                    onApiResponseCallBack.onFailure(e.message.toString())

                    Logger.e("on failure: " + e.message)
                    Logger.e("=============================================================================================")

                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        Logger.e("=============================================================================================")
                        // A 404 is reported through onFailure with the no-internet message, and
                        // its body is never read but closed.
                        if (response.code == 404) {
                            response.close()
                            onApiResponseCallBack.onFailure(Kaizen.getContext().getString(R.string.msg_no_internet))
                            return
                        }
                        // Any exception in this block, including a null body, is printed and
                        // reported through onFailure.
                        var webResponseModel = parseResponse(response.body!!.string())
                        // The model's success flag, not the HTTP status, picks the branch: a 500
                        // whose JSON body reads success false goes to onError.
                        if (webResponseModel.success)
                            onApiResponseCallBack.onSuccess(webResponseModel)
                        else
                            onApiResponseCallBack.onError(webResponseModel)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onApiResponseCallBack.onFailure(e.message.toString())
                    }
                }
            })
        } else {
            onApiResponseCallBack.onFailure(Kaizen.getContext().getString(R.string.msg_no_internet))

            Logger.e("no internet")

        }
    }

    /**
     * To parse Response into the @class WebResponseModel
     * @param response must be WebResponse in JSON format
     */
    internal fun parseResponse(response: String): WebResponseModel {
        // Gson fills the model, then the "data" field is read again as raw text so that objects
        // and arrays arrive as JSON strings; for {"success":true,"data":{"id":3}}, mData becomes
        // {"id":3}. An empty data value leaves mData as Gson set it.
        val mGson = Gson()
        Logger.e("response: " + response)
        var webResponseModel = WebResponseModel()
        try {
            webResponseModel = mGson.fromJson(response, WebResponseModel::class.java)
            val data = JSONObject(response)
            if (data.has("data")) {
                val mData = data.getString("data")
                if (mData.isNotEmpty())
                    webResponseModel.mData = mData
            }
        } catch (e: Exception) {
            // On a parse error the model built so far is returned (the fresh default if Gson
            // failed), so createClient still routes on its success value.
            e.printStackTrace()
        }
        return webResponseModel
    }

    /**
     * Writes the request body into a local buffer that is then discarded, so it only logs
     * something when writing the body throws an IOException.
     */
    private fun bodyToString(request: Request) {
        try {
            val copy = request.newBuilder().build()
            val buffer = Buffer()
            if (copy.body != null) copy.body?.writeTo(buffer)
        } catch (e: IOException) {
            Logger.e("Request : \"did not work\"")
        }
    }

    private fun logRequestResponse(client: OkHttpClient) {

    }

}
