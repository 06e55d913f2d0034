/*
 * Groups stateless helpers used across the app: text-field and email validation, AES-CBC
 * encryption of strings to Base64 and back, number extraction and formatting, date and time-zone
 * conversion, relative-time and duration text, density-based dp/px conversion, and Base64 encoding
 * of files. encryptIt and decryptIt share the one key field and the layout of IV followed by
 * cipher text, so the output of one is the input of the other. encryptIt and decryptIt return
 * their input and changeDateFormat returns an empty string when a step throws, while the methods
 * marked with ParseException let parse errors reach the caller.
 */
package com.ralnono.kaizen.android.util

import android.content.res.Resources
import android.util.Base64
import android.util.Base64OutputStream
import android.util.DisplayMetrics
import androidx.appcompat.widget.AppCompatEditText
import com.ralnono.kaizen.android.application.Kaizen
import com.ralnono.kaizen.android.constant.Constant
import com.ralnono.kaizen.android.helper.Logger
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.charset.Charset
import java.security.SecureRandom
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.pow
import kotlin.math.roundToInt

object Utils {

    /**
     * Both encryptIt and decryptIt use the UTF-8 bytes of this value as the AES key, so changing
     * it makes text encrypted earlier undecryptable.
     */
    private val cryptoPass = "REPLACE_WITH_KEY"

    fun isInternetConnected(): Boolean {

        return true

    }

    /**
     * Whitespace-only text counts as empty; on failure the message is set on the field so the
     * widget shows it, and the true branch does not touch any error already shown.
     */
    fun isNotEmpty(view: AppCompatEditText, error: String): Boolean {

        return if (view.text.toString().trim().isEmpty()) {
            view.error = error
            false
        } else
            true
    }

    fun isValidPassword(password: String): Boolean {

        return password.length > 2

    }

    fun isEmailValid(email: String): Boolean {

        val pattern = Pattern.compile(
                "^[\\w.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$",
                Pattern.CASE_INSENSITIVE
        )

        val matcher = pattern.matcher(email)
        return matcher.matches()

    }

    // Output is Base64 of the random 16-byte IV followed by the cipher text.
    fun encryptIt(data: String): String {
        return try {
            // A fresh random IV for each call makes the same plaintext encrypt differently each
            // time; decryptIt reads it back from the first 16 bytes.
            val iv = ByteArray(16)
            SecureRandom().nextBytes(iv)
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(cryptoPass.toByteArray(Charset.forName("utf-8")), "AES"),
                    IvParameterSpec(iv))
            val cipherText = cipher.doFinal(data.toByteArray(Charset.forName("utf-8")))

            Base64.encodeToString(getCombinedArray(iv, cipherText), Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
            // On any failure the plaintext comes back unchanged, so the result alone does not show
            // whether encryption happened.
            data
        }
    }

    /**
     * Concatenates one then two: for sizes 16 and 32 the result has 48 bytes, indices 0 to 15 from
     * one and 16 to 47 from two[i - 16].
     */
    private fun getCombinedArray(one: ByteArray, two: ByteArray): ByteArray {
        val combined = ByteArray(one.size + two.size)

        var i = 0
        while (i < combined.size) {
            combined[i] = if (i < one.size) one[i] else two[i - one.size]
            i++
        }
        return combined
    }

    fun decryptIt(data: String): String {

        return try {
            // Reverses encryptIt's layout; text that is not valid Base64, or fails with the key or
            // padding, throws and the catch hands back data as given.
            val ivAndCipherText = Base64.decode(data, Base64.NO_WRAP)
            val iv = Arrays.copyOfRange(ivAndCipherText, 0, 16)
            val cipherText = Arrays.copyOfRange(ivAndCipherText, 16, ivAndCipherText.size)
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE,
                    SecretKeySpec(cryptoPass.toByteArray(Charset.forName("utf-8")), "AES"),
                    IvParameterSpec(iv))
            String(cipher.doFinal(cipherText), Charset.forName("utf-8"))
        } catch (e: Exception) {
            e.printStackTrace()
            data
        }

    }

    fun formatDecimal(decimalValue: Double): String {

        // US symbols keep the decimal separator a dot whatever the device locale.
        val dfs = DecimalFormatSymbols.getInstance(Locale.US)
        val df = DecimalFormat(Constant.DECIMAL_FORMAT, dfs)

        return df.format(decimalValue)

    }

    fun extractDouble(input: String): Double {
        var doubleValue = 0.0
        try {
            val regex = Pattern.compile("(\\d+(?:\\.\\d+)?)")
            val matcher = regex.matcher(input)
            // Only the last numeric match is kept, so "ab 12.5 and 3" gives 3.0.
            while (matcher.find()) {
                println(matcher.group(1))
                doubleValue = matcher.group(1).toDouble();
            }

            // An empty input throws here and the catch returns 0.0.
            if (!input[0].toString().equals(".")) {
                return doubleValue
            }

            // A leading dot is dropped by the regex, so it is restored by dividing by 10 to the
            // number of digits after it: ".5" matches 5.0, one digit follows, giving 0.5.
            return doubleValue / 10.0.pow(input.drop(1).takeWhile { it.isDigit() }.length);

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return doubleValue
    }

    /**
     * Parses data with currentFormat and renders it with endFormat, both in the default locale; a
     * parse failure throws ParseException to the caller.
     */
    fun formatDateTime(endFormat: String, currentFormat: String, data: String): String {

        val formatted = SimpleDateFormat(currentFormat, Locale.getDefault())
        val date = formatted.parse(data)
        val formatter = SimpleDateFormat(endFormat, Locale.getDefault())

        return formatter.format(date)
    }

    fun formatDateTime(format: String, timeStamp: Long): String {
        val date = Date(timeStamp)
        // The timestamp is epoch milliseconds, rendered in the device's default time zone.
        val formatter = SimpleDateFormat(format, Locale.getDefault())

        return formatter.format(date)
    }

    fun convertDpToPixel(dp: Float): Int {
        val resources = Kaizen.getContext().resources
        val metrics = resources.displayMetrics
        // densityDpi over 160 gives the scale: at 480 dpi the factor is 3, so 10 dp becomes 30 px.
        val px = dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        return px.roundToInt()
    }

    fun convertPxToDp(px: Float): Int {

        val metrics = Kaizen.getContext().resources.displayMetrics
        // density is the scale factor itself: at 2.0, 45 px gives 22.5, which rounds to 23.
        val dp = px / (metrics.density)
        return dp.roundToInt()
    }

    @Throws(IOException::class)
    fun getBase64Media(imageFile: File): String {
        var base64Media = ""
        // The whole file is held in memory as Base64 text; Base64.DEFAULT breaks the output into
        // lines.
        FileInputStream(imageFile).use { inputStream ->
            ByteArrayOutputStream().use { output ->
                Base64OutputStream(output, Base64.DEFAULT).use { encoder ->
                    inputStream.copyTo(encoder)
                    encoder.flush()
                }
                // Read once the encoder is closed, which writes the last bytes and the padding.
                base64Media = output.toString()
            }
        }
        return base64Media
    }

    fun getTimeStamp(diff: Long, time: Date): String {

        val SECOND_MILLIS = 1000
        val MINUTE_MILLIS = 60 * SECOND_MILLIS
        val HOUR_MILLIS = 60 * MINUTE_MILLIS
        val DAY_MILLIS = 24 * HOUR_MILLIS

        // The first matching threshold wins: 30 minutes (1,800,000 ms) gives "30 minutes ago", 5
        // hours gives "5 hours ago", and 60 hours falls under three days, giving "2 days ago"; a
        // negative diff gives "just now".
        return when {
            diff < 15 * SECOND_MILLIS -> "just now"

            diff < MINUTE_MILLIS -> "few seconds ago"

            diff < 2 * MINUTE_MILLIS -> "a minute ago"

            diff < 50 * MINUTE_MILLIS -> "${diff / MINUTE_MILLIS} minutes ago"

            diff < 90 * MINUTE_MILLIS -> "an hour ago"

            diff < 24 * HOUR_MILLIS -> "${diff / HOUR_MILLIS} hours ago"

            diff < 48 * HOUR_MILLIS -> "yesterday"

            diff < 3 * DAY_MILLIS -> "${diff / DAY_MILLIS} days ago"

            else -> SimpleDateFormat("MMM dd").format(time)
        }
    }

    fun changeDateFormat(date: String, initDateFormat: String, endDateFormat: String): String {
        try {
            // Uses the default locale and returns an empty string on any parse or format failure
            // instead of throwing.
            val initDate = SimpleDateFormat(initDateFormat).parse(date)
            val formatter = SimpleDateFormat(endDateFormat)
            return formatter.format(initDate)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @Throws(ParseException::class)
    fun localToGmt(date: String, endFormat: String, startFormat: String = "HH:mm"): String {
        Logger.v("before convert Local To Gmt date:$date")

        // The text is read as wall time in the device zone and printed in UTC: on a device at
        // UTC+5:30, "14:00" with endFormat "HH:mm" gives "08:30".
        val iformat = SimpleDateFormat(startFormat, Locale.ROOT)
        val mD = iformat.parse(date)
        val cal1 = Calendar.getInstance()
        cal1.time = mD
        val cal = Calendar.getInstance()

        cal.set(Calendar.DAY_OF_YEAR, cal1.get(Calendar.DAY_OF_YEAR))
        cal.set(Calendar.MONTH, cal1.get(Calendar.MONTH))
        cal.set(Calendar.YEAR, cal1.get(Calendar.YEAR))

        cal.set(Calendar.HOUR_OF_DAY, cal1.get(Calendar.HOUR_OF_DAY))
        cal.set(Calendar.MINUTE, cal1.get(Calendar.MINUTE))
        // Seconds are zeroed so only hour and minute carry over from the parsed value.
        cal.set(Calendar.SECOND, 0)

        val dfNy = SimpleDateFormat(endFormat, Locale.ROOT)
        dfNy.timeZone = TimeZone.getTimeZone("UTC")

        Logger.v("convert Local To Gmt date:${dfNy.format(cal.time)}")
        return dfNy.format(cal.time)
    }

    @Throws(ParseException::class)
    fun gmtToLocal(date: String, endFormat: String, timeZone: String, startFormat: String = Constant.SERVER_DATE_TIME_FORMAT): String {

        val iformat = SimpleDateFormat(startFormat, Locale.ROOT)
        val mD = iformat.parse(date)
        val cal1 = Calendar.getInstance()
        cal1.time = mD
        val cal = Calendar.getInstance()

        cal.set(Calendar.DAY_OF_YEAR, cal1.get(Calendar.DAY_OF_YEAR))
        cal.set(Calendar.MONTH, cal1.get(Calendar.MONTH))
        cal.set(Calendar.YEAR, cal1.get(Calendar.YEAR))

        cal.set(Calendar.HOUR_OF_DAY, cal1.get(Calendar.HOUR_OF_DAY))
        cal.set(Calendar.MINUTE, cal1.get(Calendar.MINUTE))
        cal.set(Calendar.SECOND, 0)

        cal.timeZone = TimeZone.getTimeZone("UTC")

        val dfNy = SimpleDateFormat(endFormat, Locale.ROOT)
        // An unknown zone ID makes TimeZone.getTimeZone fall back to GMT rather than throw.
        dfNy.timeZone = TimeZone.getTimeZone(timeZone)

        return dfNy.format(cal.time)
    }

    @Throws(ParseException::class)
    fun compareTime(date1: String, date2: String, format: String): Int {
        val iformat = SimpleDateFormat(format, Locale.ROOT)

        val date_1 = iformat.parse(date1)
        val cal1 = Calendar.getInstance()
        cal1.time = date_1
        val date_2 = iformat.parse(date2)
        val cal2 = Calendar.getInstance()
        cal2.time = date_2

        val sdf = SimpleDateFormat(format)

        // The string comparison here only feeds the log; the result below compares instants.
        Logger.v(" date compare: ${cal1.timeInMillis} :: ${cal2.timeInMillis} ::::: ${sdf.format(cal1.time).compareTo(sdf.format(cal2.time))}")

        // Returns -1, 0 or 1 by instant, so two strings in the same format compare by time, not by
        // text.
        return when {
            cal1.timeInMillis < cal2.timeInMillis -> -1
            cal1.timeInMillis == cal2.timeInMillis -> 0
            else -> 1
        }
    }

    fun getTodayDate(format: String): String {
        val c: Date = Calendar.getInstance().time
        // The current instant in the device zone, with the root locale so digits and names do not
        // follow the device language.
        val df = SimpleDateFormat(format, Locale.ROOT)
        return df.format(c)
    }

    fun getDuration(millisStart: Long, millisEnd: Long): String {
        val timeDiff = millisEnd - millisStart
        val day = TimeUnit.MILLISECONDS.toDays(timeDiff)
        val hh = TimeUnit.MILLISECONDS.toHours(timeDiff) - TimeUnit.DAYS.toHours(day)
        // Days, leftover hours and leftover minutes are split out and seconds dropped: 90,061,000
        // ms is 25 h 1 min 1 s, giving "1 day 1 hour 1 minutes".
        val mm = TimeUnit.MILLISECONDS.toMinutes(timeDiff) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeDiff))

        val duration = when {
            day.toInt() == 0 -> {
                when {
                    hh.toInt() == 0 -> {
                        "${mm.toInt()} minutes"
                    }
                    mm.toInt() == 0 -> {
                        "${hh.toInt()} hour"
                    }
                    else -> {
                        "${hh.toInt()} hour ${mm.toInt()} minutes"
                    }
                }
            }
            hh.toInt() == 0 -> {
                "${day.toInt()} day ${hh.toInt()} hour ${mm.toInt()} minutes"
            }
            mm.toInt() == 0 -> {
                "${day.toInt()} day ${hh.toInt()} hour"
            }
            else -> {
                "${day.toInt()} day ${hh.toInt()} hour ${mm.toInt()} minutes"
            }
        }

        return duration
    }

    fun pxToDp(px: Float): Int {

        // Uses system resources rather than the app context, with densityDpi over 160: at 480 dpi,
        // 90 px gives 30.
        val displayMetrics: DisplayMetrics = Resources.getSystem().displayMetrics
        return Math.round(px / (displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT))
    }
}
