/*
 * Holds app-wide constants: logging switches, date and number patterns, server endpoint URLs,
 * preference key names and request parameter keys. Endpoints are built by joining path segments
 * onto a server root read from a system property, with a fallback when that property is absent.
 */
package com.ralnono.kaizen.android.constant

class Constant {
    companion object {

        //GENERAL
        private const val APP_NAME = "Kaizen"
        /**
         * Exposes the private APP_NAME value as the tag for log output.
         */
        const val LOG_TAG = APP_NAME
        const val LOG_DIVIDER =
            "============================================================================================="
        /**
         * A compile-time constant, so it is inlined into callers and cannot change at runtime.
         */
        const val SHOW_LOG = true


        //DATE TIME FORMATS
        const val TIME_FORMAT = "hh:mm a"
        const val DATE_FORMAT = "dd-MM-yyyy"
        const val DATE_TIME_FORMAT = "dd-MM-yyyy hh:mm a"
        const val DATE_TIME_FORMAT_SPECIAL = "dd MMM yyyy, HH:mm"
        const val SERVER_DATE_FORMAT = "yyyy-MM-dd"
        const val SERVER_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
        const val SERVER_TIME_FORMAT = "HH:mm:ss"
        /**
         * Pattern with grouping separators and exactly two decimals: 1234.5 formats as "1,234.50"
         * and 0.5 as "0.50".
         */
        const val DECIMAL_FORMAT = "#,###,###,##0.00"

        //FOR DATA TRANSFER
        const val SHOW_BACK = "Show_Back"

        //URLS
        val SERVER_URL: String = System.getProperty("kaizen.server_url") ?: "https://portal.example"
        /**
         * The system property is read once, when the companion is first initialised, so setting it
         * after that point leaves every URL here unchanged.
         */
        val BASE_URL = SERVER_URL + "/mobile/api"

        /**
         * The URLs are plain vals rather than const because they depend on SERVER_URL at runtime.
         */
        val LOGIN_URL = BASE_URL + "/auth/login"

        //API LIST
        val API_USER_DETAILS = BASE_URL + "/auth/user-details"
        val API_LOGOUT_USER = BASE_URL + "/auth/sign-out"
        val API_FORGOT_PASSWORD_OTP = BASE_URL + "/auth/forgot-password/generate-otp"
        val API_FORGOT_PASSWORD = BASE_URL + "/auth/forgot-password"
        val API_CHANGE_PASSWORD = BASE_URL + "/auth/change-password"

        val API_GET_GENERAL_DATA = BASE_URL + "/general-data"
        val API_GET_GENERAL_DATA_UPDATED_TIME = BASE_URL + "/general-data-updated-time"
        val API_UPDATE_NOTIFICATION_TOKEN = BASE_URL + "/update_notification_token"
        val API_KAIZEN_PENDING_DATA = BASE_URL + "/kaizens/in-completed"
        val API_KAIZEN_COMPLETED_DATA = BASE_URL + "/kaizens/completed"
        val API_KAIZEN_DETAIL_DATA = BASE_URL + "/kaizens/detail"
        val API_KAIZEN_TEAM_MEMBERS_DATA = BASE_URL + "/team-members/list/all"
        val API_KAIZEN_SUBMIT_DATA = BASE_URL + "/kaizens/submit"
        val API_KAIZEN_SAVE_DATA = BASE_URL + "/kaizens/save"
        val API_KAIZEN_UPLOAD_BEFORE_DATA = BASE_URL + "/kaizens/update-before-photo"
        val API_KAIZEN_UPLOAD_AFTER_DATA = BASE_URL + "/kaizens/update-after-photo"
        const val AUTH_TOKEN = "Bearer YOUR_AUTH_TOKEN"

        //PREFERENCES
        const val PREF = "Kaizen_Pref"
        const val PREF_APP_VERSION = "preferenceVersion"
        const val PREF_DEVICE_ID = "deviceID"
        const val PREF_LANGUAGE_ID = "preflangId"
        const val PREF_LANGUAGE_CODE = "preflangCode"
        const val PREF_IS_LOGGED = "is_logged"
        const val PREF_USER = "user"
        const val PREF_TOKEN = "user_token"
        const val PREF_GENERAL_DATA_UPDATED_TIME = "general_data_updated_time"
        const val PREF_KAIZEN_OBJECT = "kaizen_object"

        //PARAMS KEY
        const val ANDROID_DEVICE = "1"
        /**
         * apiWithEncodeJson in ApiViewModel reads LANGUAGE_ID, LANGUAGE_CODE, TOKEN and AUTH from
         * its params map by these exact strings and sends them as JSON fields.
         */
        const val LANGUAGE_ID = "language_id"
        const val LANGUAGE_CODE = "language_code"
        const val DEVICE_ID = "device_id"
        const val DEVICE_TYPE = "device_type"
        const val DEVICE_OS_VERSION = "device_os_version"
        const val DEVICE_NAME = "device_name"
        const val APP_VERSION = "app_version"
        const val MODEL = "model"
        const val NOTIFICATION_TOKEN = "notification_token"
        const val TOKEN = "token"
        const val AUTH = "Authorization"
        const val LOGIN_TYPE = "login_type"

    }


}
