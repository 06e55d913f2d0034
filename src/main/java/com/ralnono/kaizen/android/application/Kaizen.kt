/*
 * Application subclass that stores itself in a companion field during onCreate so static helpers
 * can reach the instance and its application context. Every accessor reads that lateinit field, so
 * any call before onCreate throws UninitializedPropertyAccessException.
 */
package com.ralnono.kaizen.android.application

import android.app.ActivityManager
import android.app.Application
import android.content.Context

class Kaizen : Application() {

    override fun onCreate() {
        super.onCreate()
        // Must run before any companion accessor is used.
        singleton = this
    }

    companion object {
        @JvmStatic
        private lateinit var singleton: Kaizen

        @JvmStatic
        fun getInstance(): Kaizen = singleton

        @JvmStatic
        fun getContext(): Context = singleton.applicationContext

        /**
         * Returns true when no foreground process lists this app's package
         */
        fun isAppIsInBackground(): Boolean {
            var isInBackground = true
            val am = singleton.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningProcesses = am.runningAppProcesses
            // The loops never break; one foreground process listing this package is enough to
            // return false.
            for (processInfo in runningProcesses) {
                // Visible and service processes are not foreground here, so they count as
                // background.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (activeProcess in processInfo.pkgList) {
                        if (activeProcess == singleton.applicationContext.packageName) {
                            isInBackground = false
                        }
                    }
                }
            }
            return isInBackground
        }


    }

}
