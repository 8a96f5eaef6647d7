/*
 * Drives MainActivity under Robolectric by clicking its image buttons and reading tBieuThuc, the
 * expression, and tKetQua, the result. JUnit makes a new instance for each test method, so each
 * test starts from a freshly set-up activity. The cases fix how keys append and clear, and that
 * "=" writes back the processed expression and shows either a grouped number or Balan's error
 * text. They also fix what the function dialog and the graph key do.
 */
package c.hiep.vncalculator

import android.widget.GridView
import android.widget.ImageButton
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * The first eleven ids are b0 to b9 and bphay, which types "."; the typing test clicks exactly
     * that range.
     */
    private val keys = intArrayOf(R.id.b0, R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6, R.id.b7,
        R.id.b8, R.id.b9, R.id.bphay, R.id.bcong, R.id.btru, R.id.bnhan, R.id.bchia, R.id.bmongoac,
        R.id.bdongngoac, R.id.bxoa, R.id.bxoaphai, R.id.bfn, R.id.bbang, R.id.bdauphay, R.id.nutx, R.id.bvedothi)

    private fun click(vararg ids: Int) = ids.forEach { activity.findViewById<ImageButton>(it).performClick() }
    private fun bieuThuc() = activity.findViewById<TextView>(R.id.tBieuThuc).text.toString()
    private fun ketQua() = activity.findViewById<TextView>(R.id.tKetQua).text.toString()

    /** Types the text as it is, then presses "=". */
    private fun tinh(text: String): String {
        activity.findViewById<TextView>(R.id.tBieuThuc).text = text
        click(R.id.bbang)
        return ketQua()
    }

    @Test
    fun startShowsEveryKeyWithItsWord() {
        keys.forEach { assertNotNull(activity.findViewById<ImageButton>(it).drawable) }
    }

    @Test
    fun typingFollowsTheClearingRules() {
        click(*keys.copyOfRange(0, 11))
        assertEquals("0123456789.", bieuThuc())
        click(R.id.bxoa, R.id.b1, R.id.bcong, R.id.b2, R.id.bbang)
        assertEquals("3", ketQua())
        // After "=", the brackets extend the processed "1+2" while "3" stays shown. After the
        // signs that follow, the result is empty, and the 7 pressed after the next "=" replaces
        // the whole expression.
        click(R.id.bmongoac, R.id.bdongngoac)
        assertEquals("1+2()" to "3", bieuThuc() to ketQua())
        click(R.id.bchia, R.id.btru, R.id.bnhan, R.id.bdauphay, R.id.nutx)
        assertEquals("1+2()÷-*,x" to "", bieuThuc() to ketQua())
        click(R.id.bbang, R.id.b7)
        assertEquals("7" to "", bieuThuc() to ketQua())
    }

    @Test
    fun deleteAndClear() {
        click(R.id.b1, R.id.b2, R.id.bxoaphai)
        assertEquals("1", bieuThuc())
        click(R.id.bxoaphai, R.id.bxoaphai)
        assertEquals("", bieuThuc())
        click(R.id.b4, R.id.bbang, R.id.bxoa)
        assertEquals("" to "", bieuThuc() to ketQua())
    }

    @Test
    fun equalsShowsTheValueAndTheProcessedInput() {
        // 2*3+1000000+241 = 1000247, shown with grouping commas.
        assertEquals("1,000,247", tinh("2(3)+1000000+241"))
        assertEquals("2*(3)+1000000+241", bieuThuc())
        assertEquals("Syntax error", tinh(""))
        assertEquals("Syntax error", tinh("2x+1"))
    }

    @Test
    fun tinh1EvaluatesThroughThePostfixString() {
        activity.findViewById<TextView>(R.id.tBieuThuc).text = "2(3+4)"
        activity.tinh1()
        assertEquals("14" to "2*(3+4)", ketQua() to bieuThuc())
        activity.findViewById<TextView>(R.id.tBieuThuc).text = "x+1"
        activity.tinh1()
        assertEquals("Syntax error", ketQua())
    }

    @Test
    fun functionDialogAppendsThePickAndCloses() {
        click(R.id.b2, R.id.bfn)
        val dialog = ShadowDialog.getLatestDialog()
        val grid = dialog.findViewById<GridView>(R.id._dynamicgvFn)
        assertEquals(21, grid.adapter.count)
        // The grid holds 21 picks, and position 8 appends "sin". No "*" is put in, because
        // products are written out when "=" processes the text.
        shadowOf(grid).performItemClick(8)
        assertEquals("2sin", bieuThuc())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun functionsAsTheDialogSpellsThem() {
        // Results drop a trailing .0, and atan(1)*4, which is π = 3.14159265358979…, is shown with
        // nine decimals as 3.141592654.
        mapOf("2^3" to "8", "3²" to "9", "√16" to "4", "5!" to "120", "50%" to "0.5", "sin(π/2)" to "1",
            "cos(0)" to "1", "tan(0)" to "0", "acos(1)" to "0", "atan(1)*4" to "3.141592654",
            "exp(0)" to "1", "log(e)" to "1", "lg(1000)" to "3"
        ).forEach { (text, value) -> assertEquals(text, value, tinh(text)) }
    }

    @Test
    fun binAndDec() {
        assertEquals("1010", tinh("bin(10)"))
        assertEquals("10", tinh("dec(1010)"))
    }

    @Test
    fun phantichGivesThePrimeFactors() {
        // 360 is halved three times to 45, then divided by 3 twice to 5. Trial division stops at 4
        // because 4·4 > 5, and the leftover 5 is the last factor.
        assertEquals("2*2*2*3*3*5", tinh("phantich(360)"))
    }

    @Test
    fun ptbachaiGivesTheRealRoots() {
        // delta = 9 - 8 = 1, so x1 = (3+1)/2 = 2 and x2 = (3-1)/2 = 1. delta is 0 for (1,2,1) and
        // -4 for (1,0,1).
        assertEquals("x1 = 2, x2 = 1", tinh("ptbachai(1,-3,2)"))
        assertEquals("x = -1", tinh("ptbachai(1,2,1)"))
        assertEquals("No real roots", tinh("ptbachai(1,0,1)"))
    }

    @Test
    fun ptbacbaGivesTheRealRoots() {
        // For (1,-6,11,-6), p = -1 and q = 0, so delta = -1/27 < 0 and the cosine form gives three
        // sorted roots. For (1,0,0,-8), p = 0 picks Cardano: cbrt(8) + cbrt(0) = 2.
        assertEquals("x1 = 1, x2 = 2, x3 = 3", tinh("ptbacba(1,-6,11,-6)"))
        assertEquals("x = 2", tinh("ptbacba(1,0,0,-8)"))
    }

    @Test
    fun graphKeyStartsTheGraphWithTheExpression() {
        click(R.id.nutx, R.id.bvedothi)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(VeDoThiActiviti::class.java.name, intent.component!!.className)
        assertEquals("x", intent.getStringExtra("HamSo1"))
    }
}
