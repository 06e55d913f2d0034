/*
 * Stores and reads typed values, keyed by a caller-chosen tag, in the private preferences file
 * named by Constant.PREF. Every call fetches that file again through the instance getter, so
 * Kaizen's context must be ready first. Writes use apply(), which updates the in-memory copy at
 * once and saves to disk later, so a read made right after a write sees the new value. Doubles are
 * kept in the long slot as their bit pattern.
 */
package com.ralnono.kaizen.android.helper

import android.content.Context
import android.content.SharedPreferences

import com.ralnono.kaizen.android.application.Kaizen
import com.ralnono.kaizen.android.constant.Constant

object PrefsHelper {
    /**
     * The getter overwrites this on every access, and only the getter reads it back.
     */
    private lateinit var appPrefs: SharedPreferences

    /**
     * Each access fetches the Constant.PREF preferences file from Kaizen.context, so that context must be set
     * before any call here.
     */
    private val instance: SharedPreferences
        get() {
            appPrefs = Kaizen.getContext().getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE)
            return appPrefs
        }

    fun removePref(tag: String) {
        instance.edit().remove(tag).apply()
    }

    fun removeAllPrefs() {
        // Clears every key in the file, not only the keys written through this object.
        instance.edit().clear().apply()
    }

    fun putValue(tag: String, value: Int) {
        instance.edit().putInt(tag, value).apply()
    }

    /**
     * Reading a tag that was stored with a different type makes SharedPreferences throw
     * ClassCastException.
     */
    fun getValue(tag: String, defValue: Int): Int {
        return instance.getInt(tag, defValue)
    }

    /**
     * Passing null removes the key, the same as calling removePref.
     */
    fun putValue(tag: String, value: String?) {
        instance.edit().putString(tag, value).apply()
    }

    fun getValue(tag: String, defValue: String): String {
        // A stored value that is null or blank, or a blank defValue used for a missing key, comes
        // back as an empty string. For example, a stored "   " returns "". The file is read twice,
        // once to test the value and once to return it.
        return if (!instance.getString(tag, defValue).isNullOrBlank()) {
            instance.getString(tag, defValue)!!
        } else {
            ""
        }
    }

    fun putValue(tag: String, value: Boolean) {
        instance.edit().putBoolean(tag, value).apply()
    }

    fun getValue(tag: String, defValue: Boolean): Boolean {
        return instance.getBoolean(tag, defValue)
    }

    fun putValue(tag: String, value: Float) {
        instance.edit().putFloat(tag, value).apply()
    }

    fun getValue(tag: String, defValue: Float): Float {
        return instance.getFloat(tag, defValue)
    }

    fun putValue(tag: String, value: Long) {
        instance.edit().putLong(tag, value).apply()
    }

    fun getValue(tag: String, defValue: Long): Long {
        return instance.getLong(tag, defValue)
    }

    // Doubles are stored as their long bit pattern
    fun putValue(tag: String, value: Double) {
        instance.edit().putLong(tag, java.lang.Double.doubleToLongBits(value)).apply()
    }

    fun getValue(tag: String, defValue: Double): Double {
        // The default is turned into bits as well, so a missing key decodes back to exactly
        // defValue. For example, defValue 1.5 returns 1.5.
        return java.lang.Double.longBitsToDouble(instance.getLong(tag, java.lang.Double.doubleToLongBits(defValue)))
    }

    fun putValue(tag: String, value: Set<String>) {
        instance.edit().putStringSet(tag, value).apply()
    }

    /**
     * The return type is nullable only because the platform method's is, and with a non-null
     * defValue a missing key returns defValue.
     */
    fun getValue(tag: String, defValue: Set<String>): Set<String>? {
        return instance.getStringSet(tag, defValue)
    }
}
