// A stand-in for the chart library MPAndroidChart, which no registry reachable here serves: only the
// members that VeDoThiActiviti calls. It draws the data sets as lines and saves the chart as an
// image; touch gestures are not rebuilt.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Environment
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData
import java.io.File
import java.io.FileOutputStream

abstract class Chart<T : Any>(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val description = Description()
    val legend = Legend()
    var isTouchEnabled = true
    lateinit var data: T

    fun notifyDataSetChanged() = invalidate()

    override fun onDraw(canvas: Canvas) {
        if (::data.isInitialized) drawData(canvas, data)
    }

    protected abstract fun drawData(canvas: Canvas, data: T)

    /** Draws the chart into a bitmap and saves it as a JPEG in the public DCIM folder. */
    fun saveToGallery(fileName: String, quality: Int): Boolean = try {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        draw(canvas)
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        dir.mkdirs()
        FileOutputStream(File(dir, "$fileName.jpg")).use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it)
        }
    } catch (e: Exception) {
        false
    }
}

class LineChart(context: Context, attrs: AttributeSet?) : Chart<LineData>(context, attrs) {
    val axisRight = YAxis()
    val xAxis = XAxis()
    var isDragEnabled = true
    private var scale = 1f

    // Settings of the gestures, which the stand-in does not have.
    fun setAutoScaleMinMaxEnabled(enabled: Boolean) {}
    fun setScaleEnabled(enabled: Boolean) {}
    fun setPinchZoom(enabled: Boolean) {}
    fun setDoubleTapToZoomEnabled(enabled: Boolean) {}
    fun setScaleMinima(scaleX: Float, scaleY: Float) {}

    /** Zooms in by scaleX; the stand-in keeps only the horizontal scale. */
    fun zoom(scaleX: Float, scaleY: Float, x: Float, y: Float) {
        scale *= scaleX
        invalidate()
    }

    override fun getScaleX() = scale

    fun fitScreen() {
        scale = 1f
        invalidate()
    }

    /** Each data set as a line in its colour and width, the whole data scaled to the view. */
    override fun drawData(canvas: Canvas, data: LineData) {
        val points = data.dataSets.flatMap { it.entries }.filter { it.y.isFinite() }
        if (points.isEmpty()) return
        val minX = points.minOf { it.x }
        val minY = points.minOf { it.y }
        val sx = width / (points.maxOf { it.x } - minX).coerceAtLeast(1e-6f)
        val sy = height / (points.maxOf { it.y } - minY).coerceAtLeast(1e-6f)
        for (set in data.dataSets) {
            val path = Path()
            var noi = false // whether the last entry was drawn, so that a NaN breaks the line
            for (e in set.entries) {
                if (!e.y.isFinite()) {
                    noi = false
                    continue
                }
                val px = (e.x - minX) * sx
                val py = height - (e.y - minY) * sy
                if (noi) path.lineTo(px, py) else path.moveTo(px, py)
                noi = true
            }
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.style = Paint.Style.STROKE
            paint.color = set.color
            paint.strokeWidth = set.lineWidth
            canvas.drawPath(path, paint)
        }
    }
}
