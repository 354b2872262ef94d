/*
 * Runs an ordered list of transfer steps on a background coroutine and keeps a progress bar, a
 * status label, a per-step wait overlay and success or error colouring in step with them.
 * doTransfer starts doTransferCoroutine, which passes each Item to doAction; doAction calls the
 * step as a suspend function and waits until the step calls its done or error callback, or throws.
 * Errors set a shared flag that stops the loop, and a message equal to SILENTERROR is recorded
 * without a dialog. Steps poll the cancel flag through throwOnCancel and use transferFiles and
 * getAlias to find earlier files with the same names.
 */
package com.garrolor.simplescana.common.data.transfer

import android.content.res.ColorStateList
import android.util.Log
import android.widget.ProgressBar
import android.widget.TextView
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.common.ToastMessages
import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.common.controls.progress.ProgressBarHandler
import com.garrolor.simplescana.common.data.ProgressBarWait
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.extensions.getMessage
import com.garrolor.simplescana.common.soundPlayer.SoundPlayer
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.threaded.ThreadedStruct
import java.math.BigDecimal
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.reflect.KFunction
import kotlin.reflect.KSuspendFunction4
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * funDone is passed as the callback of the success toast, and by default it completes activityJob;
 * funJobFinishedNotify is only reached through callJobFinishedNotifyOnce.
 */
class Transferer(
    val windowHandler: WindowHandler,
    val activityJob: CompletableJob,
    val coroutineContext: CoroutineContext,
    val items: List<Item>,
    val statusText: TextView,
    val progress: ProgressBarHandler,
    val progressBar: ProgressBar,
    val progressText: TextView,
    val funDone: () -> Unit = { activityJob.complete() },
    val funJobFinishedNotify: (success: Boolean) -> Unit = {},
) {
    companion object {
        val LOG_TAG: String = Transferer::class.java.simpleName
        /**
         * An error message equal to this marker is still recorded as an error, but no dialog or
         * extra cancellation follows; ceh and the onError callback in doAction both compare
         * against it.
         */
        val SILENTERROR: String = "[SILENT]"
        /**
         * One shared instance carries the marker, so children cancelled with it reach ceh again
         * without showing a second dialog.
         */
        val silentCancellation = CancellationException(SILENTERROR)
        fun getCancelMessage(e: Exception) = getMessage(e)
    }

    // method must really be a suspend function taking (Int, Int, () -> Unit, (String) -> Unit),
    // because doAction casts it to that type. With incrementProgress false, a step is not counted
    // and reuses the previous index: for [A true, B false, C true], stepCount is 2 and the indices
    // are A=0, B=0, C=1.
    class Item(val method: KFunction<Unit>, val incrementProgress: Boolean = true)

    var funJobFinishedNotifyAlreadyCalled = false
    // getAlias treats the order of this list as processing order.
    val transferFiles: MutableList<TransferFile> = mutableListOf()

    // Written by the onError callback and ceh and read by the step loop after each step; nothing
    // in this class resets it.
    private var vuln_errorThrown = ThreadedStruct(false)
    val errorThrown: Boolean get() = vuln_errorThrown.actual
    fun setErrorThrown() {
        vuln_errorThrown.actual = true
    }

    fun destroy() {
        coroutineContext.cancelChildren()
        activityJob.cancel()
    }

    // Catches exceptions not handled inside coroutines started with ceh. For an ordinary message
    // it shows the error and cancels the remaining work with silentCancellation; a null message is
    // shown as an empty string.
    val ceh: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.d("HIER", "CEH (${exception.message})")
            setErrorThrown()
            if (exception.message != SILENTERROR) {
                showError(exception.message ?: "")
                coroutineContext.cancelChildren(silentCancellation)
                activityJob.cancel(silentCancellation)
            }
            return
        }
    }

    // Returns at once; this catch covers only failures while building the scope or launching, not
    // errors inside the steps.
    fun doTransfer() {
        try {
            val coroutineScope = CoroutineScope(this.coroutineContext + ceh)
            coroutineScope.launch {
                withContext(Dispatchers.IO) {
                    doTransferCoroutine()
                }
            }
        } catch (ex: Exception) {
            showError(ex)
            activityJob.complete()
            callJobFinishedNotifyOnce(false)
        }
    }

    internal suspend fun doTransferCoroutine() {
        try {
            // UI views may only be touched on the main thread, so the reset is switched there
            // before the IO work starts.
            withContext(Dispatchers.Main) {
                progress.range.reset()
                progress.update()
                statusText.text = Globals.getString(R.string.transfer_state_connect)
            }
            val stepCount = items.count { it.incrementProgress }
            progress.range.main.length = BigDecimal(stepCount)
            // Starts at -1 so the first counted step gets index 0; if the first item is uncounted,
            // it runs with index -1.
            var stepIndex = -1
            for (item in items) {
                if (item.incrementProgress) stepIndex++
                doAction(stepIndex, stepCount, item.method)
                // Reached with the flag set when a step fails without its failure being thrown
                // here, for example through ceh.
                if (errorThrown) break
            }

            // Success path: progress is set to full, the label turns to done, and the finish
            // callbacks run only from the toast callback.
            if (!errorThrown) {
                withContext(Dispatchers.Main) {
                    progress.range.setDone()
                    progress.update()
                    statusText.text = Globals.getString(R.string.transfer_display_status_done)
                    setProgressFinishedStyle(true)
                    ToastMessages.info(windowHandler, SoundPlayer.Sounds.Good, Globals.getString(R.string.transfer_display_status_done)) {
                        funDone()
                        callJobFinishedNotifyOnce(true)
                    }
                }
            }
        } catch (ce: CancellationException) {
            setProgressFinishedStyle(false)
            activityJob.complete()
            withContext(Dispatchers.Main) {
                callJobFinishedNotifyOnce(false)
            }
            return
        } catch (ex: Exception) {
            showError(ex)
            activityJob.cancel()
            withContext(Dispatchers.Main) {
                callJobFinishedNotifyOnce(false)
            }
            return
        }
    }

    // Keeps success and failure paths from notifying twice; the flag is never cleared, so one
    // Transferer notifies at most once.
    internal fun callJobFinishedNotifyOnce(success: Boolean) {
        if (funJobFinishedNotifyAlreadyCalled) return
        funJobFinishedNotifyAlreadyCalled = true
        funJobFinishedNotify(success)
    }

    fun showError(e: Exception) {
        showError(getMessage(e))
    }

    fun showError(message: String) {
        // Launched on the main thread through GlobalScope, so this can be called from any thread
        // and returns before the UI changes.
        GlobalScope.launch(Dispatchers.Main) {
            setErrorText(message)
            setProgressFinishedStyle(false)
            ToastMessages.errorDialog(windowHandler, message)
        }
    }

    // Chooses the success or the error set of tints and text colours from the current language
    // context's resources, and applies them on the main thread.
    internal fun setProgressFinishedStyle(success: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            if (success) {
                progressBar.progressTintList =
                    ColorStateList.valueOf(App.languages.current.context.resources.getColor(R.color.colorProgressBar_Success_Tint_Fore, null))
                progressBar.secondaryProgressTintList =
                    ColorStateList.valueOf(App.languages.current.context.resources.getColor(R.color.colorProgressBar_Success_Tint_Back, null))
                progressText.setTextColor(App.languages.current.context.resources.getColor(R.color.colorProgressText_Success_Text, null))
                statusText.setTextColor((App.languages.current.context.resources.getColor(R.color.colorLabel_Transfer_Success_Text, null)))
            } else {
                progressBar.progressTintList =
                    ColorStateList.valueOf(App.languages.current.context.resources.getColor(R.color.colorProgressBar_Error_Tint_Fore, null))
                progressBar.secondaryProgressTintList =
                    ColorStateList.valueOf(App.languages.current.context.resources.getColor(R.color.colorProgressBar_Error_Tint_Back, null))
                progressText.setTextColor(App.languages.current.context.resources.getColor(R.color.colorProgressText_Error_Text, null))
                statusText.setTextColor((App.languages.current.context.resources.getColor(R.color.colorLabel_Transfer_Error_Text, null)))
            }
        }
    }

    // Turns a step's callbacks into one suspension: true for onDone, false for onError, or the
    // step's exception.
    internal suspend fun doAction(stepIndex: Int, stepCount: Int, action: KFunction<Unit>) {
        val success = suspendCoroutine<Boolean> { t ->
            val wait = ThreadedStruct<ProgressBarWait?>(null)
            GlobalScope.launch(Dispatchers.Main) {
                // The overlay is created inside the main-thread launch, so the hide calls below
                // use ?. in case it is not yet set.
                wait.actual = ProgressBarWait(windowHandler.owner)
                wait.actual?.show()
            }
            // this refers to the Transferer, so the step runs in the Transferer's own context plus
            // ceh, not in the caller's IO context.
            val coroutineScope = CoroutineScope(this.coroutineContext + ceh)
            coroutineScope.launch {
                // the action is a suspending step: (stepIndex, stepCount, onDone, onError)
                val kfun = action as KSuspendFunction4<Int, Int, () -> Unit, (String) -> Unit, Unit>
                // A step that throws (throwOnCancel included) before calling onDone or onError
                // ends the wait with its exception, which doTransferCoroutine then reports.
                try {
                    kfun.invoke(stepIndex, stepCount,
                        {
                            GlobalScope.launch(Dispatchers.Main) {
                                wait.actual?.hide()
                            }
                            t.resume(true)
                        },
                        { message: String ->
                            setErrorThrown()
                            // A silent error only closes the overlay; any other message also opens
                            // a dialog and adds the message to the status label.
                            if (message == SILENTERROR) {
                                GlobalScope.launch(Dispatchers.Main) {
                                    wait.actual?.hide()
                                }
                            } else {
                                GlobalScope.launch(Dispatchers.Main) {
                                    wait.actual?.hide()
                                    ToastMessages.errorDialog(windowHandler, message)
                                    setErrorText(message)
                                }
                            }
                            t.resume(false)
                        })
                } catch (e: Exception) {
                    // This also catches the CancellationException from throwOnCancel and passes it
                    // on to doTransferCoroutine.
                    GlobalScope.launch(Dispatchers.Main) {
                        wait.actual?.hide()
                    }
                    t.resumeWithException(e)
                }
            }
        }
        // Cancelling the inner scope makes coroutineScope throw a cancellation, which ends the
        // step loop.
        if (!success) {
            coroutineScope { cancel() }
        }
    }

    // join makes the caller wait until the label is updated. The current label text is passed into
    // the format string, so each error is added to the text already shown.
    internal suspend fun setErrorText(message: String) {
        GlobalScope.launch(Dispatchers.Main) {
            statusText.text = Globals.getString(R.string.transfer_display_status_error, statusText.text, message)
        }.join()
    }

    // Only sets a flag; a running step sees it only when it calls throwOnCancel.
    private val _cancel = ThreadedStruct(false)
    var cancel: Boolean
        get() = _cancel.actual
        set(value) {
            _cancel.actual = value
        }

    // Returns false once activityJob has finished, whether it completed or was cancelled, because
    // no step can see the flag then.
    fun cancelTransfer(): Boolean {
        if (!activityJob.isCompleted) {
            cancel = true
            return true
        }
        return false
    }

    // Updates the progress handler passed in, not the field: the main range moves to step
    // stepIndex of stepCount, the sub range is zeroed, and the combined value is computed again
    // before redrawing.
    fun setProgress(progress: ProgressBarHandler, stepIndex: Int, stepCount: Int) {
        progress.range.main.set(stepIndex, stepCount)
        progress.range.sub.set0()
        progress.range.updateCombined()
        progress.update()
    }

    fun throwOnCancel() {
        // The localized message is not SILENTERROR, but this exception path ends in the
        // CancellationException catch of doTransferCoroutine, which shows no dialog.
        if (cancel) throw CancellationException(Globals.getString(R.string.transfer_deny_cancelled))
    }

    // Returns the earliest entry at a lower position whose remoteName and localName both match.
    // For [X(a,b), Y(c,d), Z(a,b)], getAlias(Z) returns X. A file missing from the list has index
    // -1, so every entry is skipped and the result is null.
    fun getAlias(currentFile: TransferFile): TransferFile? {
        val currentIndex: Int = transferFiles.indexOf(currentFile)
        Log.d(LOG_TAG, "getAlias().count: ${transferFiles.count()}")
        return transferFiles.firstOrNull {
            // indexOf uses equality, so if two entries are equal, both get the position of the
            // first one.
            val itIndex: Int = transferFiles.indexOf(it)
            //only take lower (previously processed) files
            if (currentIndex <= itIndex) {
                Log.d(LOG_TAG, "getAlias().skipped: currentIndex = ${currentIndex}, itIndex = ${itIndex}")
                return@firstOrNull false
            }

            //only take files with same remoteName
            if (it.remoteName != currentFile.remoteName) {
                Log.d(LOG_TAG, "getAlias().skipped: currentFile.remoteName = ${currentFile.remoteName}, it.remoteName = ${it.remoteName}")
                return@firstOrNull false
            }

            //only take files with same localName
            if (it.localName != currentFile.localName) {
                Log.d(LOG_TAG, "getAlias().skipped: currentFile.localName = ${currentFile.localName}, it.remoteName = ${it.localName}")
                return@firstOrNull false
            }
            Log.d(LOG_TAG, "getAlias().found: currentFile.remoteName = ${currentFile.remoteName}, it.remoteName = ${it.remoteName}")
            //file must be valid here!
            true
        }.also { Log.d(LOG_TAG, "getAlias().result: currentFile = ${currentFile.remoteName}, alias = ${it?.remoteName}") }
    }
}
