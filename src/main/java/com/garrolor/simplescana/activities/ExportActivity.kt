/*
 * Runs an export of the collected records as a fixed chain of steps, then offers to clear the
 * collection. On the first onStart a lazily built Transferer is started with five action methods,
 * and each action reports its outcome by calling returnSuccessful or returnFailed. The steps share
 * transferer.transferFiles: the create step adds the export file to it, and the cleanup step
 * deletes every listed file and empties the list. cleanupAfterDone is handed to the Transferer and
 * either deletes the collection or asks first, completing activityJob afterwards. Closing or
 * pressing back first tries to cancel the transfer, and the activity only closes when
 * cancelTransfer returns false.
 */
package com.garrolor.simplescana.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.common.Request
import com.garrolor.simplescana.activities.common.ToastMessages
import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.common.controls.progress.ProgressBarHandler
import com.garrolor.simplescana.common.data.transfer.FileExporter
import com.garrolor.simplescana.common.data.transfer.TransferFile
import com.garrolor.simplescana.common.data.transfer.Transferer
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.extensions.getMessage
import com.garrolor.simplescana.common.soundPlayer.SoundPlayer
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.collection.ExportFile
import com.garrolor.simplescana.data.config.common.Common

import java.util.concurrent.CancellationException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExportActivity: AppCompatActivity(), CoroutineScope {

    companion object {
        val LOG_TAG: String = ExportActivity::class.java.simpleName
    }

    private val windowHandler: WindowHandler by lazy {
        WindowHandler(this)
    }

    /**
     * Lazy so that findViewById runs after onCreate has set the layout; touching this before
     * setContentView would give views that are not yet present.
     */
    internal val progress: ProgressBarHandler by lazy {
        ProgressBarHandler(
            findViewById(R.id.progressBar),
            findViewById(R.id.progressText)
        )
    }

    /**
     * A SupervisorJob keeps one failing child from cancelling the job or its siblings; combined
     * with Dispatchers.Main, coroutines launched from this activity run on the main thread.
     */
    private val activityJob: CompletableJob = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + activityJob

    /**
     * Built lazily for the same reason as progress, since several views are looked up here. The
     * list follows the export flow: set state, create the file, export it, clean up, done.
     */
    internal val transferer by lazy {
        Transferer(
            windowHandler,
            activityJob,
            this.coroutineContext,
            listOf(
                Transferer.Item(::actionStateExport, incrementProgress = false), // state 0
                Transferer.Item(::actionCreateExports), //0
                Transferer.Item(::actionExportCollection), //1
                Transferer.Item(::actionStateCleanup),  // state 1
                Transferer.Item(::actionStateDone, incrementProgress = false), // state 2
            ),
            findViewById(R.id.statusText),
            progress,
            findViewById(R.id.progressBar),
            findViewById(R.id.progressText),
            ::cleanupAfterDone,
            {}
        )
    }

    private val fileExporter by lazy {
        FileExporter(transferer)
    }

    /**
     * Guards against starting a second transfer when onStart runs again after the activity returns
     * from the background.
     */
    var firstStart: Boolean = true

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(App.activityAttachBaseContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set inside the handler's callback, and the taskbar lookups below depend on
        // it having been set.
        windowHandler.onCreate {
            setContentView(R.layout.collect_export_activity)
        }
        App.config.common.setBackButtonPosition(
            findViewById<ConstraintLayout>(R.id.constraintLayout_taskbarHeader),
            findViewById<ConstraintLayout>(R.id.constraintLayout_taskbarFooter)
        )
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        windowHandler.onPostCreate()
        windowHandler.keyboard.hide()
    }

    override fun onStart() {
        super.onStart()
        if (firstStart) {
            firstStart = false
            transferer.doTransfer()
        }
    }

    override fun onDestroy() {
        // Cancelling the transfer happens before super.onDestroy so the views it holds still
        // belong to a live activity.
        transferer.destroy()
        super.onDestroy()
    }

    fun buttonBackClick(view: View) {
        buttonCloseHandler()
    }

    suspend fun actionStateExport(
        stepIndex: Int,
        stepCount: Int,
        returnSuccessful: () -> Unit,
        returnFailed: (String) -> Unit
    ) {
        // The launch is joined so the UI change is visible before the step reports success.
        GlobalScope.launch(Dispatchers.Main) {
            findViewById<TextView>(R.id.statusText).text = Globals.getString(R.string.transfer_state_export_stateExport)
            findViewById<ImageView>(R.id.imageExport).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imageImport).visibility = View.GONE
        }.join()

        returnSuccessful()
    }

    suspend fun actionCreateExports(
        stepIndex: Int,
        stepCount: Int,
        returnSuccessful: () -> Unit,
        returnFailed: (String) -> Unit
    ) {
        // UI work is switched to Main here and file work to IO below, keeping disk writes off the
        // main thread.
        coroutineScope {
            withContext(Dispatchers.Main) {
                findViewById<TextView>(R.id.statusText).text = Globals.getString(R.string.transfer_state_export_exportCollection)
                transferer.setProgress(progress, stepIndex, stepCount)
            }
        }
        try {
            withContext(Dispatchers.IO) {
                val exportFile = TransferFile(App.config.connection.exportFilename.defaultValue, App.config.connection.exportFilename.value)
                // The file is registered before it is written, so the cleanup step deletes it even
                // if create() produced only part of it.
                transferer.transferFiles.add(exportFile)
                ExportFile(exportFile, App.collection.records).create()
            }
            returnSuccessful()
        } catch (e: CancellationException) {
            returnFailed(getString(R.string.transfer_deny_cancelled))
        } catch (e: Exception) {
            returnFailed(e.getMessage())
        }

    }

    suspend fun actionExportCollection(
        stepIndex: Int,
        stepCount: Int,
        returnSuccessful: () -> Unit,
        returnFailed: (String) -> Unit
    ) {
        fileExporter.actionExport(stepIndex, stepCount, returnSuccessful, returnFailed)
    }

    suspend fun actionStateCleanup(
        stepIndex: Int,
        stepCount: Int,
        returnSuccessful: () -> Unit,
        returnFailed: (String) -> Unit
    ) {
        coroutineScope {
            withContext(Dispatchers.Main) {
                findViewById<TextView>(R.id.statusText).text = Globals.getString(R.string.transfer_state_cleanup)
            }
        }
        try {
            // File.delete reports failure by returning false rather than throwing, so a file that
            // cannot be deleted does not stop the list from being cleared.
            transferer.transferFiles.forEach { App.getFile(it.localName).delete() }
            transferer.transferFiles.clear()
            returnSuccessful()
        } catch (e: CancellationException) {
            returnFailed(getString(R.string.transfer_deny_cancelled))
        } catch (e: Exception) {
            returnFailed(e.getMessage())
        }
    }

    suspend fun actionStateDone(
        stepIndex: Int,
        stepCount: Int,
        returnSuccessful: () -> Unit,
        returnFailed: (String) -> Unit
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            findViewById<TextView>(R.id.statusText).text = Globals.getString(R.string.transfer_state_done)
            findViewById<ImageView>(R.id.imageExport).visibility = View.GONE
            findViewById<ImageView>(R.id.imageImport).visibility = View.GONE
        }.join()
        returnSuccessful()
    }

    fun cleanupAfterDone() {
        // With autodelete set, the collection is cleared without asking. In both branches
        // activityJob is completed only once the collection step has finished.
        if (App.config.connection.autodelete.value) {
            deleteCollection {
                activityJob.complete()
            }
        } else {
            askDeleteCollection {
                activityJob.complete()
            }
        }
    }

    fun askDeleteCollection(funReturn: ()->Unit) {
        ToastMessages.dialog(
            windowHandler = windowHandler,
            sound = SoundPlayer.Sounds.Warning,
            style = ToastMessages.DialogStyle.Warning,
            text = Globals.getString(R.string.transfer_display_dialogClear),
            buttons = mutableListOf(ToastMessages.DialogButton.Yes, ToastMessages.DialogButton.No)
        ) {
            // Any answer other than Yes leaves the collection intact and continues straight to
            // funReturn.
            when (it)  {
                ToastMessages.DialogButton.Yes -> deleteCollection(funReturn)
                else -> funReturn()
            }
        }
    }

    fun deleteCollection(funReturn: ()->Unit) {
        // The collection is cleared and written before the info message, and funReturn runs only
        // from that message's callback.
        App.collection.clearAndWrite()
        ToastMessages.info(windowHandler, SoundPlayer.Sounds.Good, Globals.getString(R.string.transfer_display_infoCleared)) {
            funReturn()
        }
    }

    fun buttonCloseHandler() {
        windowHandler.keyboard.hide()
        // When cancelTransfer returns true, the activity stays open; only a false result closes
        // it.
        if (!transferer.cancelTransfer()) {
            // call the activity onDestroy() method
            finish()
        }
    }

    override fun onBackPressed() {
        // The same rule as buttonCloseHandler applies: back only leaves the activity when
        // cancelTransfer returns false.
        if (!transferer.cancelTransfer()) {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed to Request.Result, which clears the busy state whatever the
        // request code was.
        Request.Result(this, windowHandler, requestCode, resultCode, data).removeBusy()
    }
}
