/*
 * The two-step contract TaskRunner drives: produce a value, then receive it.
 */
package com.dramebex.common.task.model

/**
 * execute runs off the main thread; onResult receives its value on the main thread.
 */
interface Task<T> {
    fun execute(): T

    fun onResult(result: T)
}
