/*
 * Builds AsyncCallbackTask instances from a task lambda and error and success callbacks. newTask
 * only creates one, while the execute functions create it and start it at once on an executor.
 */
package app.keystore

import android.os.AsyncTask
import java.util.concurrent.Executor

fun <T> newTask(
        task: () -> T,
        onError: (Throwable) -> Unit,
        onSuccess: (T) -> Unit): AsyncTask<Void, Void, T> =
        AsyncCallbackTask(task, onSuccess, onError)

fun <T> executeOnPool(
        task: () -> T,
        onError: (Throwable) -> Unit,
        onSuccess: (T) -> Unit): AsyncTask<Void, Void, T> =
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task, onError, onSuccess)

fun <T> executeOnExecutor(
        executor: Executor,
        task: () -> T,
        onError: (Throwable) -> Unit,
        onSuccess: (T) -> Unit): AsyncTask<Void, Void, T> =
        newTask(task, onError, onSuccess)
                .executeOnExecutor(executor)
