/*
 * Tracks a batch of start-up tasks with a counter and reports completion once through a listener.
 * `start` or `startNoMinDelay` sets RUNNING, stores the listener, arms the timers and then calls
 * the subclass's `addTask`. Each task pairs `beginTask` with `finishTask`, and when the count
 * returns to zero while RUNNING the listener receives FINISHED. A 60-second timer forces FINISHED,
 * and `cancel` stops either path from reporting. The no-argument `Handler()` binds to the calling
 * thread's Looper, so the start methods must be called on a Looper thread.
 */
package com.dorromex.qiyeforandroid.main

import android.content.Context
import android.os.Handler

/**
 * 数据初始化指导类
 */
abstract class DataIniter(val context: Context) {
    /**
     * Starts as FINISHED, so `isRunning` is false until a start method runs.
     */
    private var taskState = TaskState.FINISHED
    var dataInitListener: ((taskState: TaskState) -> Unit)? = null
    private var taskCount = 0
    fun isRunning(): Boolean {
        return taskState == TaskState.RUNNING
    }

    enum class TaskState {
        RUNNING, CANCELED, FINISHED
    }
    fun cancel() {
        taskState = TaskState.CANCELED
    }

    /**
     * Counts a pseudo-task that finishes after one second, so FINISHED cannot be reported sooner.
     * For example, database seeding takes the count from 1 to 2 and back to 1; one second later it
     * drops to 0 and the listener fires.
     */
    private fun minDelayTask() {
        beginTask()
        Handler().postDelayed({
            finishTask()
            if (taskCount == 0) {

            }
        }, 1000)
    }

    /**
     * Leaves the counter untouched; after 60 seconds it ends a run that is still RUNNING, whatever
     * the count.
     */
    private fun maxDelayTask() {
        Handler().postDelayed({
            if (taskState == TaskState.RUNNING) {
                dataInitListener?.invoke(TaskState.FINISHED)
                taskState = TaskState.FINISHED
            }
        }, 60000)
    }

    @Synchronized
    protected fun beginTask() {
        taskCount++
    }

    /**
     * 开始初始化，初始化回调。
     */
    open fun start(dataInitListener: (taskState: TaskState) -> Unit) {
        taskState = TaskState.RUNNING
        this.dataInitListener = dataInitListener
        minDelayTask()
        maxDelayTask()
        addTask()
    }

    /**
     * 开始初始化，初始化回调，没有最小延迟。
     */
    open fun startNoMinDelay(dataInitListener: (taskState: TaskState) -> Unit) {
        // With no pseudo-task, synchronous work in `addTask` can invoke the listener before this
        // method returns.
        taskState = TaskState.RUNNING
        this.dataInitListener = dataInitListener
        maxDelayTask()
        addTask()
    }


    /**
     * Shares the instance lock with `beginTask`, so the updates to the count do not interleave.
     */
    @Synchronized
    protected fun finishTask() {
        taskCount--
        if (taskCount == 0 && dataInitListener != null && taskState == TaskState.RUNNING) {
            dataInitListener?.invoke(TaskState.FINISHED)
            taskState = TaskState.FINISHED
        }
    }

    abstract fun addTask()

    interface AppDataIniterListener {
        fun onFinish()
    }
}
