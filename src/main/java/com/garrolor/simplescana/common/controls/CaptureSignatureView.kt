/*
 * Lets the user draw a signature by touch and combines it with a grey caption that shows the
 * creation date and the signer. Finished strokes are burned into an offscreen signature bitmap,
 * while the stroke in progress is kept in a Path and drawn live in onDraw. The caption is rendered
 * into a separate overlay bitmap that is rebuilt on resize or clear. A bitmap supplied from
 * outside is copied and stretched onto the signature canvas, which only exists after the first
 * size change. Export renders the parent view and can flip everything 180 degrees.
 */
package com.garrolor.simplescana.common.controls

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.garrolor.simplescana.common.data.Px
import com.garrolor.simplescana.common.data.csv.typeConverters.InstantConverter

import java.io.ByteArrayOutputStream

import kotlin.math.abs

import org.threeten.bp.Instant

class CaptureSignatureView(context: Context, attr: AttributeSet?) : View(context, attr) {
    private var _bitmapSignature: Bitmap? = null
    private var _canvasSignature: Canvas? = null
    /**
     * Copy of the bitmap passed to setBitmap; while it is non-null, onDraw hides the caption
     * overlay.
     */
    private var _bitmapFromSet: Bitmap? = null
    private var _bitmapInformation: Bitmap? = null
    private var _isSet = false
    /**
     * When true, the caption, any supplied bitmap and the exported image are turned 180 degrees.
     */
    var rotate = false

    /**
     * Last accepted touch point, used as the control point of the next curve segment.
     */
    private var _mX = 0f
    private var _mY = 0f

    // _path is where we save the information for the lines
    private val _path = Path()


    // paint is for the bitmap canvas
    private val _paintBitmap: Paint = Paint(Paint.DITHER_FLAG)

    // pen is to draw on canvas lines on touch
    // and mouse left click
    private val _paintPen: Paint = Paint()
    private val _paintInformation: Paint = Paint()

    // this is for the tolerance to touch
    private val touchTolerance = 4f

    private val lineThickness = 4f
    var signer = ""
    var creationDate: Instant = Instant.now()

    init {
        _paintPen.isAntiAlias = true
        _paintPen.isDither = true
        _paintPen.color = Color.argb(255, 0, 0, 0)
        _paintPen.style = Paint.Style.STROKE
        _paintPen.strokeJoin = Paint.Join.ROUND
        _paintPen.strokeCap = Paint.Cap.ROUND
        _paintPen.strokeWidth = lineThickness

        _paintInformation.isAntiAlias = true
        _paintInformation.isDither = true
        _paintInformation.color = Color.argb(255, 128, 128, 128)
        _paintInformation.style = Paint.Style.FILL
        _paintInformation.textSize = Px.fromSp(context, 16f)
    }

    // override the onSizeChanged
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        sizeChanged(w, h)
        drawBitmapFromSetOnDemand()
    }

    /**
     * Replaces the signature bitmap with a blank one of the new size, so earlier strokes are lost,
     * and then rebuilds the caption. A zero height falls back to the parent's height. The old
     * bitmap is recycled only after the new canvas exists.
     */
    fun sizeChanged(w: Int, h: Int)
    {
        // your Canvas will draw onto the defined Bitmap
        val h = if (h > 0) h else (parent as View).height
        val oldSignatureBitmap = _bitmapSignature
        _bitmapSignature = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        if (_bitmapSignature != null) {
            _canvasSignature = Canvas(_bitmapSignature!!)
        }
        oldSignatureBitmap?.recycle()
        updateInformation()
    }


    // override onDraw
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // draw the path with the pen on the canvas when onDraw
        canvas.drawColor(Color.WHITE)
        // Layer order: white background, caption only when no bitmap was supplied, finished
        // strokes, then the stroke being drawn.
        if (_bitmapFromSet == null) {
            drawBitmap(canvas, _bitmapInformation)
        }
        _bitmapSignature?.let { canvas.drawBitmap(it, 0f, 0f, _paintBitmap) }
        if (!_path.isEmpty) {
            canvas.drawPath(_path, _paintPen)
        }

    }

    // when ACTION_DOWN start touch according to the x,y values
    private fun touchStart(x: Float, y: Float) {
        _isSet = true
        _path.reset()
        _path.moveTo(x, y)
        _mX = x
        _mY = y
    }

    /**
     * Moves below 4 px on both axes are ignored. Otherwise it curves to the midpoint, using the
     * last point as control: from (10,10) to (20,10) the curve ends at (15,10).
     */
    private fun touchMove(x: Float, y: Float) {
        _isSet = true
        val dx = abs(x - _mX)
        val dy = abs(y - _mY)
        if (dx >= touchTolerance || dy >= touchTolerance) {
            _path.quadTo(_mX, _mY, (x + _mX) / 2, (y + _mY) / 2)
            _mX = x
            _mY = y
        }
    }

    private fun touchUp() {
        // Path.isEmpty ignores a lone moveTo, so a tap without movement draws a single dot
        // instead.
        if (!_path.isEmpty) {
            _path.lineTo(_mX, _mY)
            _canvasSignature?.drawPath(_path, _paintPen)
        } else {
            _canvasSignature?.drawPoint(_mX, _mY, _paintPen)
        }
        // kill this so we don't double draw
        _path.reset()
    }

    
    /**
     * Returning true for every event keeps the move and up events of the gesture coming to this
     * view.
     */
    override fun onTouchEvent(e: MotionEvent): Boolean {
        super.onTouchEvent(e)
        // get the x and y values of the touch position on the screen
        val x = e.x
        val y = e.y
        // now we will handle the touch for all devices
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {

                //    start touch
                touchStart(x, y)
                invalidate()
            }

            MotionEvent.ACTION_MOVE -> {


                //    move touch
                touchMove(x, y)
                invalidate()
            }

            MotionEvent.ACTION_UP -> {
                touchUp()
                invalidate()
            }
        }
        return true
    }


    /**
     * Erases strokes to transparent and drops the supplied bitmap, so the caption shows again with
     * a fresh creation date.
     */
    fun clearCanvas() {
        // remove bitmap from memory

        _isSet = false

        _bitmapFromSet?.recycle()
        _bitmapFromSet = null
        // remove all from bitmap canvas
        _bitmapSignature?.eraseColor(0)
        // reset time
        creationDate = Instant.now()
        updateInformation()
        invalidate()
    }

    /**
     * Builds the caption on a transparent bitmap matching the signature size. When rotation
     * returns a new bitmap, the unrotated one is recycled; identity comparison works because
     * rotateIfNeeded returns its argument unchanged when rotate is false.
     */
    fun updateInformation()
    {

        _bitmapSignature?.let { b ->
            val newBitmap = Bitmap.createBitmap(b.width, b.height, Bitmap.Config.ARGB_8888)
            val newCanvas = Canvas(newBitmap)
            newBitmap.eraseColor(0)
            drawInformation(newCanvas)
            _bitmapInformation = rotateIfNeeded(newBitmap)
            if(_bitmapInformation != newBitmap)
                newBitmap.recycle()
        }
        invalidate()


    }

    /**
     * Stretches the whole source bitmap to fill the entire target canvas, ignoring aspect ratio.
     */
    private fun drawBitmap(canvas: Canvas, bitmap: Bitmap?) {
        bitmap?.let {
            canvas.drawBitmap(
                it,
                Rect(0, 0, it.width, it.height),
                Rect(0, 0, canvas.width, canvas.height),
                _paintBitmap
            )
        }
    }

    private fun drawInformation(canvas: Canvas){
        drawEntryDate(canvas)
        drawSigner(canvas)
    }

    /**
     * Centres the formatted date horizontally, with its baseline at the text height plus 8 dp from
     * the top.
     */
    private fun drawEntryDate(canvas: Canvas) {
        // Format the creation date
        val text = InstantConverter.instance.toForeign(creationDate)

        // Prepare the bounds for the text
        val bounds = Rect()
        _paintInformation.getTextBounds(text, 0, text.length, bounds)

        // Calculate the X position
        val x = (canvas.width - bounds.width()) / 2f

        // Calculate the Y position
        val y = bounds.height() + Px.fromDp(context, 8f)

        // Draw the text
        canvas.drawText(text, x, y, _paintInformation)
    }

    private fun drawSigner(canvas: Canvas)
    {
        val data = signer
        val bounds = Rect()
        _paintInformation.getTextBounds(data, 0, data.length, bounds)
        val x = (canvas.width - bounds.width()) / 2f
        // Baseline sits 8 dp above the bottom edge, with the signer name centred horizontally.
        val y = canvas.height.toFloat() - Px.fromDp(context, 8f)
        canvas.drawText(data, x, y, _paintInformation)
    }


    /**
     * Encodes the exported image as PNG, which is lossless, so the quality argument has no effect.
     */
    fun getBytes(): ByteArray = ByteArrayOutputStream().use { stream ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100 , stream)
            stream.toByteArray()
    }

    /**
     * Lays out and draws the parent view into a new bitmap of the parent's size, so the export
     * includes sibling views, not just this canvas.
     */
    val bitmap: Bitmap
        get() {
            val parent = parent as View

            val bitmap = Bitmap.createBitmap(parent.width, parent.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            parent.layout(
                parent.left,
                parent.top,
                parent.right,
                parent.bottom
            )
            parent.draw(canvas)
            return rotateIfNeeded(bitmap)
        }

    /**
     * The copy is immutable and independent of the caller's bitmap, so the caller may recycle its
     * own afterwards.
     */
    fun setBitmap(value: Bitmap) {
        _bitmapFromSet?.recycle()
        _bitmapFromSet = null
        _bitmapFromSet = value.copy(Bitmap.Config.ARGB_8888, false)
        drawBitmapFromSetOnDemand()
    }

    /**
     * Does nothing until a signature canvas exists; onSizeChanged calls this again so the supplied
     * image survives resizes that clear the signature bitmap.
     */
    fun drawBitmapFromSetOnDemand() {
        _bitmapFromSet?.let { b ->
            _canvasSignature?.let { c ->
                val rotated = rotateIfNeeded(b)
                drawBitmap(c, rotated)
                if(b!=rotated)
                    rotated.recycle()
                _isSet = true
            }
        }
    }

    private fun rotateIfNeeded(b: Bitmap): Bitmap {
        return if (rotate) {rotate(b)} else b
    }

    /**
     * Uses a 180-degree matrix with filtering, always returning a new bitmap that the caller must
     * recycle.
     */
    private fun rotate(sourceBitmap: Bitmap): Bitmap {
        val matrix = Matrix()
        // Set the rotation 180 degrees
        matrix.postRotate(180f)
        // Generate the rotated Bitmap
        return Bitmap.createBitmap(
            sourceBitmap,
            0,
            0,
            sourceBitmap.width,
            sourceBitmap.height,
            matrix,
            true
        )
    }

    val isSet: Boolean
        get() = _isSet
    val isNotSet: Boolean
        get() = !_isSet

}
