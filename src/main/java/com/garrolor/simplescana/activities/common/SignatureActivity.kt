/*
 * Lets the user draw a signature and type a signer name, then hands the outcome back to the
 * launching activity as a ReturnValue on the result intent. onCreate builds the capture view,
 * copies extras from the launching intent and sets CANCELLED as the pending result, so leaving
 * without saving reports a cancellation. onPostCreate fills the signer and creation date from
 * InputValue, loads an earlier image if one is given, and then ties the name field to the capture
 * view. Saving writes the bitmap through ImageTools and finishes with FILLED only when both a
 * signer and an image URI exist.
 */
package com.garrolor.simplescana.activities.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.garrolor.simplescana.R
import com.garrolor.simplescana.common.controls.CaptureSignatureView
import com.garrolor.simplescana.common.controls.Intender
import com.garrolor.simplescana.common.data.ImageTools
import com.garrolor.simplescana.common.extensions.getMessage
import com.garrolor.simplescana.common.extensions.Globals
import com.garrolor.simplescana.common.extensions.UUIDTools
import com.garrolor.simplescana.common.extensions.setVisible
import com.garrolor.simplescana.data.App
import com.garrolor.simplescana.data.json.fields.converters.InstantValueConverter

import java.io.Serializable

import org.threeten.bp.Instant

/**
 * Activity For signing
 */
class SignatureActivity : AppCompatActivity()
{
	companion object
	{
		const val BASE_NAME = "Signature"
		const val EXTENSION = "jpg"
		// Evaluates to "Signature.jpg".
		const val DEFAULT_IMAGE_NAME = "$BASE_NAME.$EXTENSION"

		// Puts the value of UUIDTools.create() between the base name and the extension, for
		// example "Signature <id>.jpg" with a space after the base name.
		fun createUniqueFilename(): String
		{
			return "$BASE_NAME ${UUIDTools.create()}.$EXTENSION"
		}
	}


	////////////////////////////////////////////////////
	////////////////// INPUT/RETURN ////////////////////
	////////////////////////////////////////////////////

	/**
	 * Input for signature activity
	 */
	data class InputValue(
		val imageUri: String,
		val signer: String,
		val creationDate: Instant,
	): Serializable
	{
		companion object
		{
			// The caller and this activity both use this to put an InputValue on an Intent and
			// read it back.
			val intender = Intender<InputValue>("SignatureInputValue")
		}
	}

	/**
	 * State of signature
	 */
	enum class State
	{
		// CANCELLED is set on start and on close, EMPTY after clearing the canvas, and FILLED only
		// by a successful save.
		CANCELLED,
		FILLED,
		EMPTY,
	}

	/**
	 * Return value signature activity
	 */
	data class ReturnValue(
		val state: State,
		val imageUri: String,
		val signer: String,
		val creationDate: Instant,
	): Serializable
	{
		companion object
		{
			val intender = Intender<ReturnValue>("SignatureReturnValue")
		}
	}


	/////////////////////////////////////////////
	//////////////// Variables //////////////////
	/////////////////////////////////////////////

	private var signature: CaptureSignatureView? = null

	/**
	 * Lazy, so the handler is only built on first use in onCreate, once the activity instance
	 * exists.
	 */
	private val windowHandler: WindowHandler by lazy { WindowHandler(this) }

	/**
	 * The same intent is reused by every setReturn call, so the last state written is the one the
	 * caller receives.
	 */
	private val resultIntent: Intent by lazy { Intent() }
	private val inputIntent: Intent by lazy { Intent() }


	//////////////////////////////////////////////////
	//////////////// Activity Events  ////////////////
	//////////////////////////////////////////////////

	override fun attachBaseContext(newBase: Context?)
	{
		super.attachBaseContext(App.activityAttachBaseContext(newBase))
	}

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		windowHandler.onCreate { setContentView(R.layout.signature_activity) }

		App.config.common.setBackButtonPosition(findViewById(R.id.constraintLayout_taskbarHeader),
		                                        findViewById(R.id.constraintLayout_taskbarFooter))

		initSignature()


		// Set up the intents

		Request.copy(intent, resultIntent)

		InputValue.intender.copy(intent, inputIntent)

		// Preset so that any exit without a successful save reports CANCELLED.
		setReturnCancelled()

		findViewById<ConstraintLayout>(R.id.buttonClearSignatureUp).setVisible(true)
		findViewById<ConstraintLayout>(R.id.buttonClearSignatureDown).setVisible(true)
	}

	override fun onPostCreate(savedInstanceState: Bundle?)
	{
		super.onPostCreate(savedInstanceState)
		windowHandler.onPostCreate()
		windowHandler.keyboard.hide()

		// Open signature
		InputValue.intender.getIt(intent)?.let { inputValue ->

			signature?.creationDate = inputValue.creationDate

			// This runs before the TextWatcher is attached at the end of this method, so filling
			// the field does not trigger updateInformation.
			findViewById<EditText>(R.id.editSigner).setText(inputValue.signer)
			signature?.signer = inputValue.signer


			// An empty URI means there is no earlier signature to show, and the canvas stays
			// blank.
			if (inputValue.imageUri.isNotEmpty())
			{
				Log.d("SignatureActivity", "imageUri = ${inputValue.imageUri}")
				val imageUri = Uri.parse(inputValue.imageUri)
				val bitmap = ImageTools.getBitmap(imageUri)
				if (bitmap != null)
				{
					signature?.let {
						Log.d("SignatureActivity", "bitmap is set")
						it.setBitmap(bitmap)
					}
				}
			}

		}

		findViewById<EditText>(R.id.editSigner).addTextChangedListener(object: TextWatcher
		{
			override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int)
			{
				//not necessary
			}

			override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
			{
				// Keeps the view's signer in step with every keystroke and redraws its information
				// text.
				signature?.signer = s.toString()
				signature?.updateInformation()
			}

			override fun afterTextChanged(s: Editable)
			{
				//not necessary
			}

		})
	}

	/**
	 * System back takes the same path as the back button, which sets CANCELLED.
	 */
	override fun onBackPressed()
	{
		buttonBack()
	}


	///////////////////////////////////////////////
	//////////////// Subroutines  /////////////////
	///////////////////////////////////////////////

	fun initSignature()
	{
		// Init Signature
		signature = CaptureSignatureView(this, null).apply { rotate = true }
		val signatureLayout: LinearLayout = findViewById(R.id.linearCaptureSignature)
		// The capture view fills the whole of linearCaptureSignature.
		signatureLayout.addView(signature, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
	}


	////////////////////////////////////////////////////////
	//////////////// Event Handling SubRoutines  //////////
	////////////////////////////////////////////////////////

	/**
	 * Button stuff
	 */

	fun buttonBackClick(@Suppress("UNUSED_PARAMETER") view: View)
	{
		buttonBack()
	}

	fun buttonBack()
	{
		buttonCloseHandler()
	}

	fun buttonCloseHandler()
	{
		// Sets CANCELLED again, which replaces any EMPTY result left by a clear.
		setReturnCancelled()
		windowHandler.keyboard.hide()
		finish()
	}

	fun buttonSaveClick(@Suppress("UNUSED_PARAMETER") view: View)
	{
		val signature = this.signature ?: return

		// The image is only saved when something was drawn. Otherwise the URI stays empty and the
		// save is refused further down.
		val imageUri = if (signature.isSet)
		{
			// On failure saveSignature has already shown a dialog, so the activity just stays
			// open.
			val imageUri = saveSignature() ?: return
			imageUri.toString()
		}
		else
		{
			""
		}

		// This check comes after the save, so a drawn signature is already written to a file even
		// when the signer name is missing.
		if (signature.signer.isEmpty())
		{
			ToastMessages.deny(windowHandler,
			                   Globals.getString(R.string.signatureActivity_denySignerMissed))
			return
		}

		if (imageUri.isEmpty())
		{
			ToastMessages.deny(windowHandler,
			                   Globals.getString(R.string.signatureActivity_denySignatureMissed))
			return
		}

		if (imageUri.isEmpty() and signature.signer.isEmpty())
		{
			setReturnEmpty()
		}
		else
		{
			// The creation date comes from the view, which onPostCreate set from the input.
			setReturn(State.FILLED, imageUri, signature.signer, signature.creationDate)
		}

		windowHandler.keyboard.hide()
		finish()
	}

	/**
	 * Save the signature to file
	 */
	fun saveSignature(): Uri?
	{
		val signature = this.signature
		// Returns null without any message when there is nothing to save.
		if (signature == null || !signature.isSet) return null

		try
		{
			// Always uses the fixed DEFAULT_IMAGE_NAME, not createUniqueFilename.
			val uri = ImageTools.createUri(DEFAULT_IMAGE_NAME)
			if (uri == null)
			{
				return null
			}

			// Notifies observers of the URI before the bitmap is written.
			contentResolver.notifyChange(uri, null);

			val imageSaved = ImageTools.saveImage(uri, signature.bitmap)

			return if (imageSaved)
			{
				uri
			}
			else
			{
				ToastMessages.denyDialog(windowHandler,
				                         Globals.getString(R.string.signature_activity_failed))
				null
			}

		}
		catch (exception: Exception)
		{
			// Shows the exception text, then falls through to return null.
			ToastMessages.denyDialog(windowHandler, exception.getMessage())
		}

		return null
	}

	fun buttonClearSignatureClick(@Suppress("UNUSED_PARAMETER") view: View)
	{
		// Sets EMPTY as the pending result before wiping the drawing.
		setReturnEmpty()
		signature?.clearCanvas()
	}

	/**
	 * Signature empty
	 */
	private fun setReturnEmpty()
	{
		// NULLVALUE stands in for the creation date whenever there is no signature.
		setReturn(State.EMPTY, "", "", InstantValueConverter.NULLVALUE)
	}

	/**
	 * Signature cancelled
	 */
	private fun setReturnCancelled()
	{
		setReturn(State.CANCELLED, "", "", InstantValueConverter.NULLVALUE)
	}

	/**
	 * Keyboard
	 */

	fun buttonSignerKeyboardClick(@Suppress("UNUSED_PARAMETER") view: View)
	{
		windowHandler.keyboard.toggle(findViewById<EditText>(R.id.editSigner))
	}


	///////////////////////////////////////////////
	//////////////// Sub Routines  ////////////////
	///////////////////////////////////////////////

	/**
	 * Set the Return Code for the Signature Activity
	 */
	private fun setReturn(state: State, imageUri: String, signer: String, creationDate: Instant)
	{
		ReturnValue.intender.setIt(resultIntent, ReturnValue(state, imageUri, signer, creationDate))
		// Always uses RESULT_OK, even for CANCELLED, so the caller has to read State to tell the
		// outcomes apart.
		setResult(RESULT_OK, resultIntent)
	}

	/**
	 * Activity Results
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
	{
		super.onActivityResult(requestCode, resultCode, data)
		// Hands every result from a child activity to Request.Result and calls removeBusy on it.
		Request.Result(this, windowHandler, requestCode, resultCode, data).removeBusy()
	}

}
