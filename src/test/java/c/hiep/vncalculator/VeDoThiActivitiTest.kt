/*
 * Starts VeDoThiActiviti under Robolectric with the expression in the "HamSo1" extra, the same
 * extra that MainActivity's graph key sends. The tests then check the curves it plots, adding a
 * further curve, and saving the chart as an image with and without the storage permission. Each
 * curve is read from the activity's dataSets as a list of entries with float x and y.
 */
package c.hiep.vncalculator

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VeDoThiActivitiTest {
    private fun start(hamSo: String): VeDoThiActiviti {
        val intent = Intent(RuntimeEnvironment.getApplication(), VeDoThiActiviti::class.java)
        return Robolectric.buildActivity(VeDoThiActiviti::class.java, intent.putExtra("HamSo1", hamSo)).setup().get()
    }

    private fun VeDoThiActiviti.curve(i: Int) = dataSets[i].entries

    @Test
    fun startPlotsTheFunction() {
        val activity = start("x²")
        val curve = activity.curve(0)
        // x² over 220 entries starts at x = -5.5, so the first y is 30.25. Entry 110 sits at the
        // bottom, y = 0, checked within 1e-6.
        assertEquals(220, curve.size)
        assertEquals(-5.5f to 30.25f, curve[0].x to curve[0].y)
        assertEquals(0f, curve[110].y, 1e-6f)
        // An expression with a mistake plots no curve at all.
        assertTrue(start("1+").dataSets.isEmpty())
    }

    @Test
    fun addingAFunctionKeepsTheEarlierCurves() {
        val activity = start("x²")
        // The first press, before eHamSo is set here, still leaves one curve.
        activity.findViewById<Button>(R.id.bthemham).performClick()
        assertEquals(1, activity.dataSets.size)
        activity.findViewById<EditText>(R.id.eHamSo).setText("2x")
        activity.findViewById<Button>(R.id.bthemham).performClick()
        // The new curve starts at the same x, -5.5: 2·(-5.5) = -11, while the x² curve keeps
        // 30.25.
        assertEquals(30.25f to -11f, activity.curve(0)[0].y to activity.curve(1)[0].y)
    }

    @Test
    fun savingWithThePermissionWritesAnImage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE)
        start("x").findViewById<Button>(R.id.bghianh).performClick()
        assertEquals("Saving SUCCESSFUL!", ShadowToast.getTextOfLatestToast())
        val images = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles()!!
        // single fails unless exactly one DoThiHS_ file is there, and length > 0 checks that the
        // image has bytes.
        assertTrue(images.single { it.name.startsWith("DoThiHS_") }.length() > 0)
    }

    @Test
    fun savingWithoutThePermissionAsksForIt() {
        val activity = start("x")
        activity.findViewById<Button>(R.id.bghianh).performClick()
        assertEquals("Permission Required!", ShadowToast.getTextOfLatestToast())
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(WRITE_EXTERNAL_STORAGE, request.requestedPermissions.single())
        // A denied result reports a failure. Once the application holds the permission too, a
        // granted result saves the image.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Saving FAILED!", ShadowToast.getTextOfLatestToast())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("Saving SUCCESSFUL!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aSnackbarGivesTheReasonWhenARationaleIsDue() {
        val activity = start("x")
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true)
        activity.findViewById<Button>(R.id.bghianh).performClick()
        // The snackbar is shown through work posted to the main looper, so that work has to run
        // before its action button can be found.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<Button>(com.google.android.material.R.id.snackbar_action).performClick()
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
    }
}
