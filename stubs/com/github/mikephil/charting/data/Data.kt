// A stand-in for the chart library MPAndroidChart: the data that a chart draws.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class Entry(val x: Float, val y: Float)

class LineDataSet(override val entries: List<Entry>, val label: String) : ILineDataSet {
    override var color = Color.BLACK
    override var lineWidth = 1f

    // The stand-in draws no circles at the entries.
    fun setCircleColor(color: Int) {}
    fun setDrawCircles(enabled: Boolean) {}
}

class LineData(val dataSets: List<ILineDataSet>)
