/*
 * Stateless helpers used across the app: a view height animation, dp-to-pixel conversion, linear
 * lookups by id or code in lists of diabetes types, brands and products, time-string formatting
 * and parsing, glucose unit conversion and display, and Joda-based ISO date conversion. Few
 * methods call each other: formatSeconds builds every field with padTwoDigits, and
 * formatGlucoseWithUnit delegates to formatGlucose. Only formatGlucose reads shared app state,
 * fetching the glucose unit from AppState settings on each call. isSameDay uses the one
 * SimpleDateFormat kept in the object.
 */
package com.fenbedex.fenbedex.app

import android.animation.ValueAnimator
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import com.fenbedex.fenbedex.manager.AppState
import com.fenbedex.fenbedex.common.DiabetesType
import com.fenbedex.fenbedex.e.h.Brand
import com.fenbedex.fenbedex.e.h.Product
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import kotlin.math.floor
import kotlin.math.roundToInt
import org.joda.time.DateTime
import org.joda.time.format.ISODateTimeFormat

object AppUtils {

    /**
     * Exposes the singleton to Java callers as a static field, so they can write
     * AppUtils.instance.
     */
    @JvmField
    val instance = this

    /**
     * The yyyyMMdd pattern turns a date into its calendar day in the default time zone, so two
     * dates match only when year, month and day all agree.
     */
    private val dateKeyFormat = SimpleDateFormat("yyyyMMdd")


    @JvmStatic
    fun animateHeight(v: View, targetHeight: Int, duration: Int) {
        // The animation starts from measuredHeight, so the view should already have been measured;
        // an unmeasured view starts from 0.
        val animator = ValueAnimator.ofInt(v.measuredHeight, targetHeight)
        // On each frame the layout params height is overwritten and a new layout is requested, so
        // the view's height follows the animated value.
        animator.addUpdateListener { valueAnimator ->
            val layoutParams: ViewGroup.LayoutParams = v.layoutParams
            layoutParams.height = valueAnimator.animatedValue as Int
            v.requestLayout()
        }
        animator.duration = duration.toLong()
        animator.start()
    }

    @JvmStatic
    fun dpToPx(dp: Float, context: Context): Int {
        // applyDimension scales dp by the display density, and toInt truncates: 10.5 px becomes
        // 10.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        ).toInt()
    }

    @JvmStatic
    fun findDiabetesType(diabetesType: Int, types: ArrayList<DiabetesType>): DiabetesType? {
        for (type in types) {
            if (type.code == diabetesType) {
                return type
            }
        }
        // An unknown code is the free-text "other" type: callers test for null.
        return null
    }

    /**
     * Example: 3725 gives hours 1, remainder 125, minutes 2, seconds 5, so the result is
     * "01:02:05"; 125 gives "02:05".
     */
    @JvmStatic
    fun formatSeconds(secondsTotal: Int): String {

        val hours = secondsTotal / 3600
        val remainingSeconds = secondsTotal % 3600
        val minutes = remainingSeconds / 60
        val seconds = remainingSeconds % 60

        val timeString = StringBuffer()

        // The hours field and its colon are left out when hours is zero.
        if (padTwoDigits(hours) != "00") {
            timeString.append(padTwoDigits(hours)).append(":")
        }

        timeString.append(padTwoDigits(minutes)).append(":").append(padTwoDigits(seconds))

        return timeString.toString()
    }

    @JvmStatic
    fun parseTimeToSeconds(timeString: String): Int {
        // Only the first two fields are read, as minutes and seconds, so "02:05" gives 2*60+5 =
        // 125. A non-numeric field makes toInt throw NumberFormatException.
        val parts = timeString.split(":")

        return if (parts.size >= 2) {
            parts[0].toInt() * 60 + parts[1].toInt()
        } else {
            0
        }
    }

    @JvmStatic
    fun formatClock(timeInMinutes: Int): String {
        val hours = timeInMinutes / 60
        val minutes = timeInMinutes % 60

        // Example: 605 minutes gives 10 and 5, so the result is "10:05".
        return "%02d:%02d".format(hours, minutes)
    }

    @JvmStatic
    fun isSameDay(date1: Date?, date2: Date?): Boolean {
        return dateKeyFormat.format(date1) == dateKeyFormat.format(date2)
    }

    @JvmStatic
    fun toMmolPerLiter(mgPerDeciliter: Float): Float {

        // 0 is returned directly as 0. Otherwise the value is multiplied by 0.0555 and rounded to
        // one decimal: 100 gives 5.55, then 55.5 rounds to 56, so 5.6.
        if (mgPerDeciliter == 0f) {
            return 0f
        } else {
            return ((mgPerDeciliter * 0.0555) * 10).roundToInt().toFloat() / 10
        }
    }

    @JvmStatic
    fun toMgPerDeciliter(mmolPerLiter: Float): Float {

        if (mmolPerLiter == 0f) {
            return 0f
        } else {
            // Rounds to a whole number: 5.6 * 18 = 100.8 becomes 101.
            return (mmolPerLiter * 18).roundToInt().toFloat()
        }

    }

    @JvmStatic
    fun formatGlucoseWithUnit(value: Float, withUnit: Boolean) = formatGlucose(value, withUnit)

    @JvmStatic
    @JvmOverloads
    fun formatGlucose(value: Float, withUnit: Boolean = false): String {
        val dataManager = AppState.getInstance()
        val unit = dataManager.primaryConfig.settings.glucoseUnit

        var formattedValue = ""

        if (unit == AppState.GlucoseUnit.milligramsPerDeciliter) {

            // Rounds to a whole number, but the Float still prints with a decimal: 123.4 gives
            // "123.0".
            formattedValue += Math.round(value * 1.0).toFloat() / 1f

        } else if (unit == AppState.GlucoseUnit.millimolPerLiter) {

            // Converts with the same factor as toMmolPerLiter and keeps one decimal: 180 * 0.0555
            // = 9.99, times 10 is 99.9, which rounds to 100, so "10.0".
            formattedValue += Math.round((value * 0.0555) * 10).toFloat() / 10
        }

        // If the unit matches neither branch, the value stays empty and only the unit text would
        // be appended.
        if (withUnit) {
            formattedValue = formattedValue + " " + unit.toString()
        }

        return formattedValue
    }

    fun padTwoDigits(value: Int, ): String {
        return if (value < 10) "0$value" else "$value"
    }

    fun ageInYears(birthDate: Date): Int {
        val now = Date().time
        // 31557600000 ms is an average year of 365.25 days
        return floor((now - birthDate.time) / 31557600000.0).toInt()
    }

    fun findBrandById(id: Int, brands: ArrayList<Brand>): Brand? {
        for (brand in brands) {
            if (brand.id == id) {
                return brand
            }
        }

        return null
    }

    fun toIsoString(date: Date): String {

        var dateString: String

        try {

            // Prints in the default time zone with milliseconds and offset; if printing throws,
            // the date's own toString is returned instead.
            dateString = ISODateTimeFormat.dateTime().print(DateTime(date))

        } catch (e: Exception) {
            dateString = date.toString()
        }

        return dateString
    }

    fun parseIsoDate(dateString: String?): Date {
        // The string is parsed as ISO 8601 by Joda's DateTime constructor. An unparsable string
        // throws IllegalArgumentException.
        return DateTime(dateString).toDate()
    }

    fun findProductById(id: Int, products: ArrayList<Product>): Product? {
        for (product in products) {

            if (product.id == id) {
                return product
            }
        }

        return null
    }

    fun findProductInBrands(id: Int, brands: ArrayList<Brand>): Product? {
        for (brand in brands) {
            // Brands are scanned in list order, and the first product with a matching id is
            // returned. A brand whose products list is null makes !! throw.
            for (product in brand.products!!) {

                if (product.id == id) {
                    return product
                }
            }
        }

        return null
    }

}
