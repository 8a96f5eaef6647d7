/*
 * Checks Balan on its own, with no activity around it. Each case runs the steps of the helper
 * below and compares the shown text: either the value's toString or Balan's error text, which also
 * carries the text answers of bin, phantich and the equation solvers.
 */
package c.hiep.vncalculator

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BalanTest {
    /** What tinh2 shows: the value, or the error. */
    private fun tinh(text: String): String {
        val balan = Balan()
        val bieuThuc = balan.processInput(text)
        if (!balan.isError()) balan.TaoMangHauTo(bieuThuc)
        // This runs even after a mistake. The empty or blank postfix array then ends in "Syntax
        // error" again, and the null x turns any x into "Syntax error" as well.
        val value = balan.TinhMangHauTo(null)
        return if (balan.isError()) balan.errorString else value.toString()
    }

    @Test
    fun precedenceAndUnaryMinus() {
        // ^ does not pop another ^, so 2^3^2 is 2^9 = 512. ², ! and % go straight to the output,
        // so 2^3! is 2^6 = 64 and -3² is -(3²).
        mapOf("1+2*3" to "7.0", "10-4-3" to "3.0", "8/4÷2" to "1.0", "2^3^2" to "512.0", "-2^2" to "-4.0",
            "2*-3" to "-6.0", "(-1)" to "-1.0", "2^-2" to "0.25", "-3²" to "-9.0", "2^3!" to "64.0",
            "200*50%" to "100.0", "√4^2" to "4.0", "1/0" to "Infinity", "√(-1)" to "NaN"
        ).forEach { (text, value) -> assertEquals(text, value, tinh(text)) }
    }

    @Test
    fun impliedProductsAreWrittenOut() {
        mapOf("2x" to "2*x", "2π" to "2*π", "3(1+1)" to "3*(1+1)", "(1)(2)" to "(1)*(2)", "x(2)" to "x*(2)",
            "2sin(0)" to "2*sin(0)", "2√9" to "2*√9", "exp(1)e" to "exp(1)*e", "dec(11)" to "dec(11)"
        ).forEach { (text, processed) -> assertEquals(processed, Balan().processInput(text)) }
        assertEquals("5.0", tinh("dec(11)+2"))
    }

    @Test
    fun mistakesSetTheError() {
        listOf("", "(1+2", "1+2)", "1+", "*2", "abc", "sin", "sin2", "()", "(1,2)", "sin(1,2)", "ptbachai(1,2)", "1.2.3")
            .forEach { assertEquals(it, "Syntax error", tinh(it)) }
        listOf("2.5!", "(-3)!", "bin(-1)", "phantich(2.5)", "dec(102)", "ptbachai(0,1,1)", "ptbacba(0,1,1,1)")
            .forEach { assertEquals(it, "Math error", tinh(it)) }
    }

    @Test
    fun thePostfixStringHasNoX() {
        val balan = Balan()
        assertEquals(3.0, balan.TinhBieuThucHauTo(balan.postFix("1+2")), 0.0)
        assertTrue(balan.TinhBieuThucHauTo(balan.postFix("x+1")).isNaN())
        assertTrue(balan.isError())
    }
}
