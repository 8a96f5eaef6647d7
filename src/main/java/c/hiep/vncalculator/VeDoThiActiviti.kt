/*
 * Plots functions typed as text on a line chart and can save the chart as an image in the gallery.
 * onCreate sets up the chart's zoom, the x step and the number of sample points, then plots the
 * function from the "HamSo1" intent extra. The add button plots more functions from the text
 * field. Each plot runs the text through Balan, samples it across the same x range, and appends a
 * dataset to the shared dataSets list, so earlier curves stay visible. Saving checks write-storage
 * permission first, asks for it when it is missing, and retries from the permission callback.
 */
package c.hiep.vncalculator

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.android.material.snackbar.Snackbar
import java.util.ArrayList
import java.util.Random

class VeDoThiActiviti : AppCompatActivity() {
    /**
     * Holds every curve plotted so far; each redraw builds LineData from this whole list.
     */
    val dataSets: MutableList<ILineDataSet> = ArrayList()
    /**
     * X distance between consecutive samples, derived from the chart's horizontal scale in
     * khoitao_Dothi.
     */
    var khoangcachgiuahaidiem = 0f
    /**
     * Number of samples per curve, taken from TinhSoDiemVe.
     */
    var sodiemve = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vedothi_activiti)
        khoitao_Dothi()
        // The !! throws if the extra is absent, so this activity must be started with "HamSo1".
        val dothi: String = intent.getStringExtra("HamSo1")!!
        vethemdothi(dothi)
        findViewById<Button>(R.id.bthemham).setOnClickListener {
            // Empty input is ignored; invalid expressions are dropped silently inside vethemdothi.
            if (findViewById<EditText>(R.id.eHamSo).text.toString().length != 0) {
                vethemdothi(findViewById<EditText>(R.id.eHamSo).text.toString())
            }
        }
        findViewById<Button>(R.id.bghianh).setOnClickListener {
            ghilaiAnh()
        }
    }

    private fun khoitao_Dothi() {
        findViewById<LineChart>(R.id.lineChart).notifyDataSetChanged()
        findViewById<LineChart>(R.id.lineChart).description.isEnabled = false
        findViewById<LineChart>(R.id.lineChart).legend.isEnabled = true
        findViewById<LineChart>(R.id.lineChart).setAutoScaleMinMaxEnabled(true)
        findViewById<LineChart>(R.id.lineChart).isTouchEnabled = true
        findViewById<LineChart>(R.id.lineChart).isDragEnabled = true
        findViewById<LineChart>(R.id.lineChart).setScaleEnabled(true)
        findViewById<LineChart>(R.id.lineChart).setPinchZoom(false)
        findViewById<LineChart>(R.id.lineChart).setDoubleTapToZoomEnabled(true)
        findViewById<LineChart>(R.id.lineChart).axisRight.isEnabled = false
        findViewById<LineChart>(R.id.lineChart).zoom(20f, 20f, -3.5f, 0f)
        // For example, a scaleX of 20 gives a step of 0.05.
        khoangcachgiuahaidiem = 1f / findViewById<LineChart>(R.id.lineChart).scaleX
        sodiemve = TinhSoDiemVe()
        // Center the sampled x range on zero
        findViewById<LineChart>(R.id.lineChart).xAxis.axisMinimum = -khoangcachgiuahaidiem * sodiemve / 2
        // Sets a floor of 100 on the scale in both axes.
        findViewById<LineChart>(R.id.lineChart).setScaleMinima(100f, 100f)
    }

    private fun TinhSoDiemVe(): Int {
        // Screen width in pixels minus 100; a 1080-pixel-wide screen gives 980 samples.
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val phongto = 100
        return size.x - phongto
    }

    val rnd = Random()

    private fun vethemdothi(dothi: String) {
        val balan = Balan()
        val bieuthuc = balan.processInput(dothi)
        // Stops without adding a curve if either processInput or TaoMangHauTo sets isError.
        if (!balan.isError) balan.TaoMangHauTo(bieuthuc)
        if (balan.isError) return
        val values: MutableList<Entry> = ArrayList()
        // Every curve starts at this shared minimum and uses the same step, so all curves are
        // sampled at the same x values.
        val XminCualineChart = findViewById<LineChart>(R.id.lineChart).xAxis.axisMinimum
        var xDangVe = XminCualineChart
        for (i in 0 until sodiemve) {
            values.add(
                Entry(
                    xDangVe,
                    balan.TinhMangHauTo(xDangVe).toFloat()
                )
            )
            xDangVe += khoangcachgiuahaidiem
        }
        val set1 = LineDataSet(values, "f(x) = $dothi")
        set1.lineWidth = 5f
        // Each channel is a multiple of 5 from 0 to 245.
        val red = rnd.nextInt(50) * 5
        val green = rnd.nextInt(50) * 5
        val blue = rnd.nextInt(50) * 5
        set1.color = Color.rgb(red, green, blue)
        set1.setCircleColor(Color.rgb(red, green, blue))
        dataSets.add(set1)
        findViewById<LineChart>(R.id.lineChart).data = LineData(dataSets)
        // Runs over all datasets, including earlier ones, because LineData is rebuilt on every
        // call.
        for (set in findViewById<LineChart>(R.id.lineChart).data.dataSets) {
            (set as LineDataSet).setDrawCircles(false)
        }
        findViewById<LineChart>(R.id.lineChart).invalidate()
        // Resets the zoom so the whole data range is shown after each curve is added.
        findViewById<LineChart>(R.id.lineChart).fitScreen()
    }

    /**
     * Request code that links the storage request to onRequestPermissionsResult.
     */
    private var PERMISSION_STORAGE = 0
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == PERMISSION_STORAGE) {
            // Saving counts as allowed only when exactly one result came back and it was granted;
            // saving is then retried.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ghilaiAnh()
            } else {
                Toast.makeText(applicationContext, "Saving FAILED!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    protected fun requestStoragePermission(view: View?) {
        // If a rationale should be shown, the request waits until OK is tapped on the snackbar;
        // otherwise a toast is shown and the request is made at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            // ghilaiAnh passes the chart view, so view is non-null on that path.
            Snackbar.make(view!!, "Write permission is required to save image to gallery",
                Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok, object :
                View.OnClickListener {
                override fun onClick(view: View) {
                    ActivityCompat.requestPermissions(
                        this@VeDoThiActiviti,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        PERMISSION_STORAGE
                    )
                }
            }).show()
        } else {
            Toast.makeText(applicationContext, "Permission Required!", Toast.LENGTH_SHORT).show()
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_STORAGE
            )
        }
    }

    protected fun saveToGallery(chart: Chart<*>, name: String) {
        // The file name gets a millisecond timestamp added, and 70 is passed as the quality; a
        // toast reports the boolean result.
        if (chart.saveToGallery(
                name + "_" + System.currentTimeMillis(), 70
            )
        ) Toast.makeText(
            applicationContext,
            "Saving SUCCESSFUL!",
            Toast.LENGTH_SHORT
        ).show() else Toast.makeText(
            applicationContext,
            "Saving FAILED!", Toast.LENGTH_SHORT
        ).show()
    }

    protected fun ghilaiAnh() {
        // Saves at once only if permission is already granted; otherwise saving happens only after
        // the request succeeds.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            saveToGallery(findViewById<LineChart>(R.id.lineChart), "DoThiHS")
        } else {
            requestStoragePermission(findViewById<LineChart>(R.id.lineChart))
        }
    }
}
