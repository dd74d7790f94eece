package com.sylerel.medical.app.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The one background executor for work that must stay off the main thread (billing records,
 * purchase processing). A single thread runs the tasks in the order they were handed in.
 */
object AppExecutors {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "AppExecutors").apply { isDaemon = true }
    }

    @JvmStatic
    fun executor(): ExecutorService = executor
}
