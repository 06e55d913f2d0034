/*
 * Wraps android.util.Log with one function per log priority, each adding the prefix "====== " to
 * every line and using Constant.LOG_TAG unless a tag is given. Long messages are split by
 * recursing on the rest of the text, so one call can write several log lines under the same tag.
 */
package com.ralnono.kaizen.android.helper

import android.util.Log
import com.ralnono.kaizen.android.constant.Constant

/**
 * Has no instance state, so callers use the companion functions directly, as in Logger.d("text").
 */
class Logger {
    companion object {
        private var isDisabled = false

        // Messages longer than 1000 characters are logged in chunks
        fun v(msg: String, logTag: String = Constant.LOG_TAG) {
            // A 2500-character message logs characters 0 to 999, then recurses on the remaining
            // 1500, which logs 1000 to 1999 and then the last 500, and each piece gets its own
            // prefix.
            if (msg.length > 1000) {
                Log.v(logTag, "====== " + msg.substring(0, 1000))
                // Each further 1000 characters adds one level of recursion, and logTag is passed
                // along so that every piece keeps the caller's tag.
                v(msg.substring(1000), logTag)
            } else {
                Log.v(logTag, "====== $msg")
            }
        }

        /**
         * Splits long text the same way as v, but at debug priority.
         */
        fun d(msg: String, logTag: String = Constant.LOG_TAG) {
            if (msg.length > 1000) {
                Log.d(logTag, "====== " + msg.substring(0, 1000))
                d(msg.substring(1000), logTag)
            } else {
                Log.d(logTag, "====== $msg")
            }
        }

        fun i(msg: String, logTag: String = Constant.LOG_TAG) {
            if (msg.length > 1000) {
                Log.i(logTag, "====== " + msg.substring(0, 1000))
                i(msg.substring(1000), logTag)
            } else {
                Log.i(logTag, "====== $msg")
            }
        }

        fun e(msg: String, logTag: String = Constant.LOG_TAG) {
            if (msg.length > 1000) {
                Log.e(logTag, "====== " + msg.substring(0, 1000))
                e(msg.substring(1000), logTag)
            } else {
                Log.e(logTag, "====== $msg")
            }
        }

        fun w(msg: String, logTag: String = Constant.LOG_TAG) {
            if (msg.length > 1000) {
                Log.w(logTag, "====== " + msg.substring(0, 1000))
                w(msg.substring(1000), logTag)
            } else {
                Log.w(logTag, "====== $msg")
            }
        }
    }
}
