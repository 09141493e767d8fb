/*
 * Orders BasalEntry values by ascending date, through the single shared INSTANCE, since the
 * constructor is private.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.general

import com.fenbedex.fenbedex.pages.main.dashboard.chart.BasalEntry

internal class DateComparator private constructor() : Comparator<BasalEntry> {
    override fun compare(a: BasalEntry, b: BasalEntry): Int {
        return a!!.date.compareTo(b!!.date)
    }

    companion object {
        val INSTANCE = DateComparator()
    }
}
