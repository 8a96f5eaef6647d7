/*
 * Runs the calculator screen. Each key appends its character to the expression view tBieuThuc. The
 * equals key hands that text to Balan for parsing, postfix conversion and evaluation, and shows
 * either the value or Balan's error text in the result view tKetQua. The two views' text is the
 * only state: a non-empty tKetQua means an evaluation just finished, so digit keys start a new
 * expression while operator keys keep the shown one and only clear the result. Extra tokens come
 * from a grid dialog of names, and the graph key sends the expression to VeDoThiActiviti.
 */
package c.hiep.vncalculator

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import me.grantland.widget.AutofitTextView
import java.text.NumberFormat
import java.util.Locale

class MainActivity : AppCompatActivity() {

    /**
     * Wires each key once. The handlers look both views up again with findViewById on every press
     * and keep nothing in fields, so the text on screen is everything a handler works from.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The clear must run before the append. In the other order, a digit typed after a result
        // would be wiped along with the old expression. Example: after an evaluation shows 5,
        // pressing 7 leaves just "7".
        findViewById<ImageButton>(R.id.b0).setOnClickListener {
            XoaBieuThucKhiNhapSo()
            findViewById<AutofitTextView>(R.id.tBieuThuc).text =
                findViewById<AutofitTextView>(R.id.tBieuThuc).text.toString() + "0"
        }
        findViewById<ImageButton>(R.id.b1).setOnClickListener {
            XoaBieuThucKhiNhapSo()
            findViewById<AutofitTextView>(R.id.tBieuThuc).text =
                findViewById<AutofitTextView>(R.id.tBieuThuc).text.toString() + "1"
        }
        findViewById<ImageButton>(R.id.b2).setOnClickListener {
            XoaBieuThucKhiNhapSo()
            findViewById<AutofitTextView>(R.id.tBieuThuc).text =
                findViewById<AutofitTextView>(R.id.tBieuThuc).text.toString() + "2"
        }
        findViewById<ImageButton>(R.id.b3).setOnClickListener {
            XoaBieuThucKhiNhapSo()
            findViewById<AutofitTextView>(R.id.tBieuThuc).text =
                findViewById<AutofitTextView>(R.id.tBieuThuc).text.toString() + "3"
        }
        findViewById<ImageButton>(R.id.b4).setOnClickListener {
            XoaBieuThucKhiNhapSo()
            findViewById<AutofitTextView>(R.id.tBieuThuc).text =
                findViewById<AutofitTextView>(R.id.tBieuThuc).text.toString() + "4"
        }
        findViewById<ImageButton>(R.id.b5).setOnClickListener {
            XoaBieuThucKhiNhapSo()
            findViewById<AutofitTextView>(R.id.tBieuThuc).text =
                findViewById<AutofitTextView>(R.id.tBieuThuc).text.toString() + "5"
        }
        findViewById<ImageButton>(R.id.b6).setOnClickListener {
            XoaBieuThucKhiNhapSo()
            findViewById<AutofitTextView>(R.id.tBieuThuc).text =
                findViewById<AutofitTextView>(R.id.tBieuThuc).text.toString() + "6"
        }
        findViewById<ImageButton>(R.id.b7).setOnClickListener {
            XoaBieuThucKhiNhapSo()
            findViewById<AutofitTextView>(R.id.tBieuThuc).text =
                findViewById<AutofitTextView>(R.id.tBieuThuc).text.toString() + "7"
        }
        findViewById<ImageButton>(R.id.b8).setOnClickListener {
            XoaBieuThucKhiNhapSo()
            findViewById<AutofitTextView>(R.id.tBieuThuc).text =
                findViewById<AutofitTextView>(R.id.tBieuThuc).text.toString() + "8"
        }
        findViewById<ImageButton>(R.id.b9).setOnClickListener {
            XoaBieuThucKhiNhapSo()
            findViewById<AutofitTextView>(R.id.tBieuThuc).text =
                findViewById<AutofitTextView>(R.id.tBieuThuc).text.toString() + "9"
        }
        // The point key follows the digit rule, so after a result it starts a fresh expression
        // that begins with ".".
        findViewById<ImageButton>(R.id.bphay).setOnClickListener {
            XoaBieuThucKhiNhapSo()
            findViewById<AutofitTextView>(R.id.tBieuThuc).text =
                findViewById<AutofitTextView>(R.id.tBieuThuc).text.toString() + "."
        }
        // Operator keys clear only the result. The expression left on screen by the last
        // evaluation stays, so the next operand builds on it.
        findViewById<ImageButton>(R.id.bcong).setOnClickListener {
            if (findViewById<AutofitTextView>(R.id.tKetQua).text.toString().isNotEmpty()) {
                findViewById<AutofitTextView>(R.id.tKetQua).text = ""
            }

            findViewById<AutofitTextView>(R.id.tBieuThuc).text =
                findViewById<AutofitTextView>(R.id.tBieuThuc).text.toString() + "+"
        }
        findViewById<ImageButton>(R.id.btru).setOnClickListener {
            if (findViewById<AutofitTextView>(R.id.tKetQua).text.toString().isNotEmpty()) {
                findViewById<AutofitTextView>(R.id.tKetQua).text = ""
            }

            findViewById<AutofitTextView>(R.id.tBieuThuc).text =
                findViewById<AutofitTextView>(R.id.tBieuThuc).text.toString() + "-"
        }
        findViewById<ImageButton>(R.id.bnhan).setOnClickListener {
            if (findViewById<AutofitTextView>(R.id.tKetQua).text.toString().isNotEmpty()) {
                findViewById<AutofitTextView>(R.id.tKetQua).text = ""
            }

            findViewById<AutofitTextView>(R.id.tBieuThuc).text =
                findViewById<AutofitTextView>(R.id.tBieuThuc).text.toString() + "*"
        }
        // Appends the ÷ sign, which format_expression also splits on.
        findViewById<ImageButton>(R.id.bchia).setOnClickListener {
            if (findViewById<AutofitTextView>(R.id.tKetQua).text.toString().isNotEmpty()) {
                findViewById<AutofitTextView>(R.id.tKetQua).text = ""
            }


            findViewById<AutofitTextView>(R.id.tBieuThuc).text =
                findViewById<AutofitTextView>(R.id.tBieuThuc).text.toString() + "÷"
        }
        // The parenthesis keys leave tKetQua alone, so an old result stays visible until another
        // key clears it.
        findViewById<ImageButton>(R.id.bdongngoac).setOnClickListener {
            findViewById<AutofitTextView>(R.id.tBieuThuc).text =
                findViewById<AutofitTextView>(R.id.tBieuThuc).text.toString() + ")"
        }
        findViewById<ImageButton>(R.id.bmongoac).setOnClickListener {
            findViewById<AutofitTextView>(R.id.tBieuThuc).text =
                findViewById<AutofitTextView>(R.id.tBieuThuc).text.toString() + "("
        }
        // Full reset of both views. This is the only key that empties the expression whatever the
        // result view holds.
        findViewById<ImageButton>(R.id.bxoa).setOnClickListener {
            findViewById<AutofitTextView>(R.id.tBieuThuc).text = ""
            findViewById<AutofitTextView>(R.id.tKetQua).text = ""
        }
        findViewById<ImageButton>(R.id.bfn).setOnClickListener {
            showFn()
        }
        findViewById<ImageButton>(R.id.bbang).setOnClickListener {
            tinh2()
        }
        // The comma is handled like an operator: it clears the result and keeps the expression.
        findViewById<ImageButton>(R.id.bdauphay).setOnClickListener {
            if (findViewById<AutofitTextView>(R.id.tKetQua).text.toString().isNotEmpty()) {
                findViewById<AutofitTextView>(R.id.tKetQua).text = ""
            }
            findViewById<AutofitTextView>(R.id.tBieuThuc).text =
                findViewById<AutofitTextView>(R.id.tBieuThuc).text.toString() + ","

        }
        findViewById<ImageButton>(R.id.bxoaphai).setOnClickListener {
            if (findViewById<AutofitTextView>(R.id.tKetQua).text.toString().isNotEmpty()) {
                findViewById<AutofitTextView>(R.id.tKetQua).text = ""
            }
            // The length check keeps substring from getting an end index of -1 on an empty
            // expression. Each press drops exactly one character, so "sin" added from the dialog
            // takes three presses to remove.
            if (findViewById<AutofitTextView>(R.id.tBieuThuc).length() > 0) {
                findViewById<AutofitTextView>(R.id.tBieuThuc).text =
                    findViewById<AutofitTextView>(R.id.tBieuThuc).text.toString()
                        .substring(0, findViewById<AutofitTextView>(R.id.tBieuThuc).length() - 1)
            }
        }
        // Appends the variable x. Like the operator keys, it clears only the result.
        findViewById<ImageButton>(R.id.nutx).setOnClickListener {
            if (findViewById<AutofitTextView>(R.id.tKetQua).text.toString().isNotEmpty()) {
                findViewById<AutofitTextView>(R.id.tKetQua).text = ""
            }

            findViewById<AutofitTextView>(R.id.tBieuThuc).text =
                findViewById<AutofitTextView>(R.id.tBieuThuc).text.toString() + "x"
        }
        // Sends the expression exactly as typed, before any Balan processing, under the extra key
        // "HamSo1".
        findViewById<ImageButton>(R.id.bvedothi).setOnClickListener {
            val intent = Intent(this, VeDoThiActiviti::class.java)
            intent.putExtra("HamSo1", findViewById<AutofitTextView>(R.id.tBieuThuc).text.toString())
            startActivity(intent)
        }

    }
    /**
     * Evaluates in three Balan steps: processInput, postFix and TinhBieuThucHauTo. Each step's
     * return value feeds the next, and isError is checked after every step. The first failure
     * skips the remaining steps and falls through to the error line.
     */
    fun tinh1(){
        val balan=Balan()
        val bieuthuc=balan.processInput(findViewById<AutofitTextView>(R.id.tBieuThuc).text.toString())
        if(!balan.isError()){
            val hauto=balan.postFix(bieuthuc)
            if(!balan.isError()){
                var tong=balan.TinhBieuThucHauTo(hauto)
                if(!balan.isError()){
                    try{
                        // Only an ArithmeticException raised here is caught. Its message takes the
                        // place of the formatted value.
                        findViewById<AutofitTextView>(R.id.tKetQua).text=format_expression(tong.toString())
                    }catch (e: ArithmeticException) {
                        findViewById<AutofitTextView>(R.id.tKetQua).text=e.message
                    }

                    // On success the expression view is replaced by the text processInput
                    // returned, so the screen shows what was evaluated.
                    findViewById<AutofitTextView>(R.id.tBieuThuc).text=bieuthuc

                    // This return is what keeps the success path from reaching the error line
                    // below.
                    return
                }
            }
        }
        findViewById<AutofitTextView>(R.id.tKetQua).text=balan.errorString
    }

    /**
     * Follows the same flow as tinh1, but the postfix form lives inside the Balan instance.
     * TaoMangHauTo stores it, and TinhMangHauTo evaluates the stored form. Both calls must
     * therefore run in this order on the same instance.
     */
    fun tinh2(){
        val balan=Balan()
        val bieuthuc=balan.processInput(findViewById<AutofitTextView>(R.id.tBieuThuc).text.toString())
        if(!balan.isError()){
            balan.TaoMangHauTo(bieuthuc)
            if(!balan.isError()){
                // x has no value on this screen, so an expression with x shows the error.
                var tong=balan.TinhMangHauTo(null)
                if(!balan.isError()){
                    try{
                        findViewById<AutofitTextView>(R.id.tKetQua).text=format_expression(tong.toString())
                    }catch (e: ArithmeticException) {
                        findViewById<AutofitTextView>(R.id.tKetQua).text=e.message
                    }

                    findViewById<AutofitTextView>(R.id.tBieuThuc).text=bieuthuc

                    return
                }
            }

        }
        // Reached when any of the three isError checks is true. The expression is left as typed,
        // so the user can correct it.
        findViewById<AutofitTextView>(R.id.tKetQua).text=balan.errorString
    }
    /**
     * Reads a non-empty result as "an evaluation just finished" and wipes both views. While the
     * result is empty it does nothing, so digits keep appending.
     */
    private fun XoaBieuThucKhiNhapSo(){
        if (findViewById<AutofitTextView>(R.id.tKetQua).text.toString().isNotEmpty()) {
            findViewById<AutofitTextView>(R.id.tKetQua).text = ""
            findViewById<AutofitTextView>(R.id.tBieuThuc).text = ""
        }
    }

    /**
     * Builds a new dialog on each call. The dialog closes itself after one pick.
     */
    private fun showFn(){
        var dlgFn=Dialog(this)
        dlgFn.setContentView(R.layout.activity_ham)
        var gridView=dlgFn.findViewById<GridView>(R.id._dynamicgvFn)

        // The entries are the tokens themselves. The click handler appends the chosen entry's text
        // unchanged, so tapping "sin" adds the three letters s, i, n.
        var arrayFn= arrayOf("x","π","e","^","²","√","!","%","sin","cos","tan","acos","atan","exp","log","lg","bin","dec","phantich","ptbachai","ptbacba")
        var adapter=ArrayAdapter(this,android.R.layout.simple_list_item_1,arrayFn)
        gridView.adapter=adapter
        // Position i indexes arrayFn directly, because the adapter was built from that same array.
        gridView.setOnItemClickListener{ parent, view, i, l ->
           findViewById<AutofitTextView>(R.id.tBieuThuc).text=findViewById<AutofitTextView>(R.id.tBieuThuc).text.toString()+arrayFn[i]
            dlgFn.dismiss()
        }
        dlgFn.show()
    }

    /**
     * Splits the text into number runs and single operator characters, formats each run with US
     * grouping and at most nine fraction digits, and joins the pieces again. Example: "1234.5*-2"
     * gives the run "1234.5", then "*", then "-" (its run is empty), then the final run "2", which
     * yields "1,234.5*-2".
     */
    fun format_expression(input: String): String? {
        var str=input
        val cacPhan: MutableList<String> =
            ArrayList()
        var kitu = ""
        var kitu2: String

        for (i in 0 until str.length) {
            when {
                // a '-' right after 'E' is the sign of an exponent, not an operator
                str[i] != '%' && str[i] != '*' && (str[i] != '-' || (i > 0 && str[i - 1] == 'E')) && str[i]!= '+' && str[i] != '/' && str[i] != '÷' -> {
                    // Digits, the point, E and any other non-operator character collect into the
                    // current run kitu.
                    kitu =kitu + str[i]
                }
                else -> {
                    // A run is formatted only when an operator ends it. An empty run, from a
                    // leading sign or two operators in a row, adds nothing. So "-5" gives "-" here
                    // and "5" after the loop.
                    val nf=NumberFormat.getInstance(Locale("en","US"))
                    nf.maximumFractionDigits=9

                    if(kitu.isNotEmpty()){
                        cacPhan.add(nf.format(kitu.toDouble()))
                    }

                    cacPhan.add("" + str[i])
                    kitu = ""
                }
            }
        }

        when {
            // Once any operator was found, the last run is still in kitu and is flushed below. An
            // empty leftover, when the text ends in an operator, adds nothing.
            cacPhan.size > 0 -> {
                when {
                   kitu=="÷" || kitu=="*" ||
                            kitu == "-" || kitu == "%" || kitu == "+" || kitu == "/" || kitu == "" -> {
                        cacPhan.add(kitu)
                    }
                    else -> {
                        val nf=NumberFormat.getInstance(Locale("en","US"))
                        nf.maximumFractionDigits=9
                        cacPhan.add(nf.format(kitu.toDouble()))
                    }
                }
                kitu2 = ""
                // Joins the pieces back in input order, with no separators added.
                for (phan in cacPhan) {
                    kitu2 =kitu2 + phan
                }
                str = kitu2
            }
            else -> {
                // no operators: format the whole input as a single number
                val nf=NumberFormat.getInstance(Locale("en","US"))
                nf.maximumFractionDigits=9
                // Example: "1234567.25" has no operator and comes back as "1,234,567.25".
                return nf.format(str.toDouble())
            }
        }
        return str
    }
}
