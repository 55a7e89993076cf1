/*
 * Keeps a daily recognition quota in the "Day_Task" preferences: a total, a count already used,
 * and a start index. refreshDayTask compares the stored day key with getDayKey() and, on a new
 * day, resetDayTask rewrites the total, count, start index and day key in one editor. On the first
 * run the start index is random. On later days it is the previous day's count modulo the channel
 * index. addRecognitionSum and incrementRecognitionTimes each read the current stored value and
 * write it back plus a fixed step.
 */
package com.dramebex.common.task2

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.dramebex.common.base.BaseApplication
import com.dramebex.common.util.getDayKey
import java.util.Random

object TaskPrefs {

    /**
     * key: 上次刷新日期
     */
    private const val KEY_DAY_TIME_ZONE = "key_day_time_zone"

    /**
     * key: 识别总数
     */
    private const val KEY_RECOGNITION_SUM = "key_recognition_sum"

    /**
     * key: 已识别次数
     */
    private const val KEY_RECOGNITION_TIMES = "key_recognition_times"

    /**
     * key: 起始下标
     */
    private const val KEY_START_INDEX = "key_start_index"

    /**
     * Opened when the object is first accessed, so BaseApplication.app must already be set by
     * then.
     */
    private val prefs: SharedPreferences =
        BaseApplication.app.getSharedPreferences("Day_Task", Context.MODE_PRIVATE)


    /**
     * 根据渠道获取渠道下标
     */
    private fun getChannelIndex(): Int {
        // The result is used as the exclusive bound for Random.nextInt and as a modulo divisor, so
        // it must stay at least 1; with 1 the start index is always 0.
        return when (BaseApplication.getChannel()) {
            "xiaomi" -> 3
            "kuan" -> 2
            else -> 1
        }
    }

    /**
     * 获取上次刷新日期
     */
    private fun getSavedDay(): Long {
        return prefs.getLong(KEY_DAY_TIME_ZONE, 0L)
    }

    /**
     * 识别总数加 5
     */
    fun addRecognitionSum() {
        // The stored total defaults to 100, so the first call writes 105.
        prefs.edit().putInt(KEY_RECOGNITION_SUM, getRecognitionSum() + 5).apply()
    }

    /**
     * 已识别次数加 1
     */
    fun incrementRecognitionTimes() {
        prefs.edit().putInt(KEY_RECOGNITION_TIMES, getRecognitionTimes() + 1).apply()
    }

    /**
     * 获取识别总数
     */
    fun getRecognitionSum(): Int = prefs.getInt(KEY_RECOGNITION_SUM, 100)

    /**
     * 获取已识别次数
     */
    fun getRecognitionTimes(): Int = prefs.getInt(KEY_RECOGNITION_TIMES, 0)

    /**
     * 校验并刷新每日数据
     */
    fun refreshDayTask() {
        val savedDay = getSavedDay()
        val todayDay = getDayKey()
        if (savedDay == todayDay) {
            // 今天已刷新
            return
        }

        // getSavedDay returns 0 when the day key was never written, which marks the very first
        // reset.
        val firstInitDay = savedDay == 0L
        resetDayTask(firstInitDay)
    }

    /**
     * 重置每日数据
     */
    private fun resetDayTask(isFirst: Boolean) {
        // All values are staged in one editor and applied once, so they are committed together.
        prefs.edit().let { editor ->
            editor.putLong(KEY_DAY_TIME_ZONE, getDayKey())
            editor.putInt(KEY_RECOGNITION_SUM, 100)
            // getRecognitionTimes reads the stored preferences, not this editor's pending 0, so it
            // sees the previous day's count; for example 7 uses on channel "kuan" give 7 % 2 = 1.
            if (isFirst) {
                // 首次初始化，生成随机偏移下标
                val random = Random().nextInt(getChannelIndex())
                Log.i("TaskSp", "randomIndex:$random")
                editor.putInt(KEY_START_INDEX, random)
            } else {
                // 根据已识别次数计算偏移下标
                editor.putInt(KEY_START_INDEX, getRecognitionTimes() % getChannelIndex())
            }
            editor.putInt(KEY_RECOGNITION_TIMES, 0)
        }.apply()
    }

}
