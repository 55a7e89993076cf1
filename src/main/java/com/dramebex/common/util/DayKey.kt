/*
 * Builds a numeric key for the current local day.
 */
package com.dramebex.common.util

import java.util.Calendar

/**
 * Today's calendar day in the device's time zone as yyyyMMdd, e.g. 20240131.
 */
fun getDayKey(): Long {
    val calendar = Calendar.getInstance()
    // Calendar.MONTH counts from 0, so it gets +1: a December day contributes 11 + 1 = 12, times
    // 100, giving 1200.
    return calendar.get(Calendar.YEAR) * 10000L +
            (calendar.get(Calendar.MONTH) + 1) * 100L +
            calendar.get(Calendar.DAY_OF_MONTH)
}
