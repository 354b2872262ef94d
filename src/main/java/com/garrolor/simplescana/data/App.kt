/*
 * Application subclass whose companion object holds state shared across the process: the
 * application context, the language items, the lazily built config and collection table, the
 * current window handler for toasts, and help content. onCreate stores the context, initializes
 * the ThreeTen date library, builds four language items and applies the language saved in the
 * config. Most companion members that use !! or languages.file.context throw until onCreate has
 * assigned the private fields, so they must only be used after the application has been created.
 */
package com.garrolor.simplescana.data

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import com.garrolor.simplescana.R
import com.garrolor.simplescana.activities.common.HelpActivity
import com.garrolor.simplescana.activities.common.ToastMessages
import com.garrolor.simplescana.activities.common.WindowHandler
import com.garrolor.simplescana.common.data.cortex.CortexHandler
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.extensions.getMessage
import com.garrolor.simplescana.common.extensions.getOrCreate
import com.garrolor.simplescana.common.extensions.ifSet
import com.garrolor.simplescana.common.language.LanguageItem
import com.garrolor.simplescana.common.language.LanguageItems
import com.garrolor.simplescana.common.language.LanguageManager
import com.garrolor.simplescana.data.collection.CollectionRecordRecord
import com.garrolor.simplescana.data.config.Config
import com.garrolor.simplescana.data.json.JsonTable
import com.jakewharton.threetenabp.AndroidThreeTen
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class App : Application() {
	companion object {
		private var m_appcontext: Context? = null

		/**
		 * The lazy delegate reads m_appcontext on first access and keeps that value; if it is read
		 * before onCreate, the !! throws.
		 */
		val appcontext: Context by lazy { m_appcontext!! }

		val LOG_TAG: String = App::class.java.simpleName

		private var m_LanguageItems: LanguageItems? = null
		val languages: LanguageItems
			get() {
				// Throws until onCreate assigns the language items.
				return m_LanguageItems!!
			}

		var currentWindowHandler: WindowHandler? = null

		/**
		 * Launches on the main dispatcher so it can be called from background threads; if no
		 * window handler is set when the coroutine runs, the message is dropped.
		 */
		fun toastError(ex: Exception) {
			GlobalScope.launch(Dispatchers.Main) {
				currentWindowHandler?.let {
					ToastMessages.error(it, ex.getMessage())
				}
			}

		}

		fun toastDebug(message: String) {
			GlobalScope.launch(Dispatchers.Main) {
				currentWindowHandler?.let {
					ToastMessages.infoGood(it, message)
				}
			}
		}

		val cortex = CortexHandler()

		val config by lazy { getOrCreate({ m_config }, { m_config = it }) { Config() } }
		private var m_config: Config? = null

		private var m_collection: JsonTable<CollectionRecordRecord>? = null
		val collection: JsonTable<CollectionRecordRecord> by lazy {
			getOrCreate({ m_collection }, { m_collection = it }) { JsonTable("collection", { CollectionRecordRecord() }) }
		}

		var requiredPermissionsGranted = false

		/**
		 * Resolves against the files directory of the "file" language item's context, so it needs
		 * onCreate to have run.
		 */
		fun getFile(filename: String): File {
			return File(languages.file.context.filesDir, filename)
		}

		var help: HelpActivity.ContentInterface? = null

		// Wraps a non-null base context in the current language; null stays null
		fun activityAttachBaseContext(newBase: Context?): Context? =
				newBase.ifSet({ languages.current.createActivityContext(newBase) }, { null })

		//info
		val info_version: String
			get() {
				// Returns this package's versionName, or the localized not-available text if the
				// package lookup fails.
				return try {
					val pInfo = languages.file.context.packageManager.getPackageInfo(languages.file.context.packageName, 0)
					pInfo.versionName
				} catch (e: PackageManager.NameNotFoundException) {
					Globals.getString(R.string.common_notAvailabel)
				}
			}
		val info_appDir: String
			get() {
				val packageName = languages.file.context.packageName
				return try {
					languages.file.context.packageManager.getPackageInfo(packageName, 0).applicationInfo.dataDir
				} catch (e: PackageManager.NameNotFoundException) {
					Globals.getString(R.string.common_notAvailabel)
				}
			}
		/**
		 * Builds the path of the shared_prefs folder next to filesDir without checking that it
		 * exists.
		 */
		val info_configDir: String
			get() = File(languages.file.context.filesDir.parent, "shared_prefs").path
	}

	override fun onCreate() {
		super.onCreate()

		// Assigned first so that appcontext works for anything read later in onCreate.
		m_appcontext = applicationContext

		// Initialize the Library
		AndroidThreeTen.init(this)


		//language support
		val defaultLanguageItem = LanguageItem.createDefault(
				"default",
				resources.configuration.locales[0]
		)
		// The "file" item is built from the English packet, the same as the "english" item.
		val fileLanguageItem = LanguageItem.createALanguage("file", LanguageManager.Packets.english)
		val englishLanguageItem = LanguageItem.createALanguage("english", LanguageManager.Packets.english)
		val germanLanguageItem = LanguageItem.createALanguage("german", LanguageManager.Packets.german)
		LanguageItems(
				fileLanguageItem,
				defaultLanguageItem,
				germanLanguageItem,
				englishLanguageItem
		).also { languageItems ->
			m_LanguageItems = languageItems
			languageItems?.let {
				// This is the first read of config here, so its lazy creation happens during
				// onCreate.
				LanguageManager.setLanguage(config.common.language.enum.value)
				languageItems.current.let { current -> current.getCorrectContext(current.context) }
				// The languages getter works here only because m_LanguageItems was assigned just
				// above.
				languages.loginfo()
			}
		}
	}
}
