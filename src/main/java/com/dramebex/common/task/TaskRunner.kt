/*
 * Runs a task's work on a cached thread pool and hands the result back on the main looper.
 */
package com.dramebex.common.task

import android.os.Handler
import android.os.Looper
import com.dramebex.common.task.model.Task
import java.util.concurrent.Executors

object TaskRunner {
    private val executor = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun <T> runTask(task: Task<T>) {
        executor.execute {
            // If execute throws, the exception ends this worker runnable and onResult is not
            // posted.
            val result = task.execute()
            mainHandler.post { task.onResult(result) }
        }
    }
}
