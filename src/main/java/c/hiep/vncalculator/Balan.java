package c.hiep.vncalculator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The expression engine: it turns the typed text into postfix (Ba Lan: reverse Polish) form and
 * evaluates it. A mistake, or an answer that is text rather than one number (bin, phantich,
 * ptbachai, ptbacba), sets isError() and goes into errorString.
 */
public class Balan {
    /** The names that may be typed, longest first, so that exp and dec are read before e. */
    private static final String[] TEN = {"phantich", "ptbachai", "ptbacba", "acos", "atan", "sin",
            "cos", "tan", "exp", "log", "bin", "dec", "lg", "π", "e", "x"};
    /** How many values each operator and function of the postfix array takes; "~" is unary minus. */
    private static final Map<String, Integer> SO_NGOI = new HashMap<>();

    static {
        for (String t : "+ - * / ÷ ^".split(" ")) SO_NGOI.put(t, 2);
        for (String t : "~ √ ² ! % sin cos tan acos atan exp log lg bin dec phantich".split(" ")) {
            SO_NGOI.put(t, 1);
        }
        SO_NGOI.put("ptbachai", 3);
        SO_NGOI.put("ptbacba", 4);
    }

    public String errorString = "";
    private boolean error = false;
    private String[] mangHauTo = {};

    public boolean isError() {
        return error;
    }

    private void loi(String thongBao) {
        error = true;
        errorString = thongBao;
    }

    /** Checks the typed text and returns it with every implied product written out (2x → 2*x). */
    public String processInput(String input) {
        List<String> ds = tach(input);
        if (ds.isEmpty()) loi("Syntax error");
        return error ? input : String.join("", ds);
    }

    /** Splits the text into numbers, names and signs, putting "*" where a product is implied. */
    private List<String> tach(String s) {
        List<String> ds = new ArrayList<>();
        for (int i = 0; i < s.length(); ) {
            char c = s.charAt(i);
            String t = null;
            if (Character.isDigit(c) || c == '.') {
                int j = i;
                while (j < s.length() && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.')) j++;
                t = s.substring(i, j);
            } else if ("+-*/÷^²√!%(),".indexOf(c) >= 0) {
                t = String.valueOf(c);
            } else {
                for (String ten : TEN) if (s.startsWith(ten, i)) { t = ten; break; }
            }
            if (t == null) {
                loi("Syntax error");
                return ds;
            }
            char dau = t.charAt(0);
            if (!ds.isEmpty() && "0123456789.xπe)²!%".indexOf(s.charAt(i - 1)) >= 0
                    && (Character.isLetterOrDigit(dau) || ".(√".indexOf(dau) >= 0)) {
                ds.add("*");
            }
            ds.add(t);
            i += t.length();
        }
        return ds;
    }

    /** The postfix form of a processed expression, its parts separated by spaces. */
    public String postFix(String bieuThuc) {
        List<String> ra = new ArrayList<>();
        Deque<String> st = new ArrayDeque<>();
        Deque<Integer> soThamSo = new ArrayDeque<>(); // the values counted in each open bracket
        boolean coGiaTri = false; // whether the parts so far end in a value
        boolean sai = false;
        String truoc = "";
        for (String t : tach(bieuThuc)) {
            char dau = t.charAt(0);
            sai = laHam(truoc) && !t.equals("(");
            if (Character.isDigit(dau) || dau == '.' || t.length() == 1 && Character.isLetter(dau)) {
                ra.add(t);
                coGiaTri = true;
            } else if (laHam(t) || t.equals("(")) {
                st.push(t);
                if (t.equals("(")) soThamSo.push(1);
            } else if ("²!%".contains(t)) {
                sai |= !coGiaTri;
                ra.add(t);
            } else if (t.equals(",") || t.equals(")")) {
                if (!coGiaTri || soThamSo.isEmpty()) sai = true;
                else {
                    while (!st.peek().equals("(")) ra.add(st.pop());
                    if (t.equals(",")) {
                        soThamSo.push(soThamSo.pop() + 1);
                        coGiaTri = false;
                    } else {
                        st.pop();
                        String ham = laHam(st.peek()) ? st.pop() : null;
                        sai |= soThamSo.pop() != (ham == null ? 1 : SO_NGOI.get(ham));
                        if (ham != null) ra.add(ham);
                    }
                }
            } else if (!coGiaTri) {
                // only a minus or a root may stand before a value
                sai |= !t.equals("-") && !t.equals("√");
                st.push(t.equals("-") ? "~" : t);
            } else {
                int p = uuTien(t);
                while (p != 4 && !st.isEmpty() && uuTien(st.peek()) >= p) ra.add(st.pop());
                st.push(t);
                coGiaTri = false;
            }
            if (sai) break;
            truoc = t;
        }
        while (!st.isEmpty()) {
            sai |= st.peek().equals("(") || laHam(st.peek());
            ra.add(st.pop());
        }
        if (sai || !coGiaTri) {
            loi("Syntax error");
            return "";
        }
        return String.join(" ", ra);
    }

    private static boolean laHam(String t) {
        return t != null && t.length() > 1 && Character.isLetter(t.charAt(0));
    }

    private static int uuTien(String t) {
        switch (t) {
            case "+": case "-": return 1;
            case "*": case "/": case "÷": return 2;
            case "~": case "√": return 3;
            case "^": return 4;
            default: return 0;
        }
    }

    /** Builds and keeps the postfix array of a processed expression. */
    public void TaoMangHauTo(String bieuThuc) {
        mangHauTo = postFix(bieuThuc).split(" ");
    }

    /** Evaluates the kept postfix array with x's value (null: no x); NaN on a mistake. */
    public double TinhMangHauTo(Number x) {
        return tinh(mangHauTo, x);
    }

    /** Evaluates a postfix string; it has no x. */
    public double TinhBieuThucHauTo(String hauTo) {
        return tinh(hauTo.split(" "), null);
    }

    private double tinh(String[] mang, Number x) {
        Deque<Double> st = new ArrayDeque<>();
        try {
            for (String t : mang) {
                Integer n = SO_NGOI.get(t);
                if (n == null) {
                    st.push(t.equals("x") ? x.doubleValue() : t.equals("π") ? Math.PI
                            : t.equals("e") ? Math.E : Double.parseDouble(t));
                    continue;
                }
                double[] a = new double[n];
                for (int i = n - 1; i >= 0; i--) a[i] = st.pop();
                Object kq = apDung(t, a);
                if (kq instanceof String) {
                    loi((String) kq);
                    return Double.NaN;
                }
                st.push((Double) kq);
            }
            if (st.size() == 1) return st.pop();
        } catch (RuntimeException e) {
            // a missing value, an x with no value or a number such as 1.2.3
        }
        loi("Syntax error");
        return Double.NaN;
    }

    /** The value of one operator or function, or the text that answers it. */
    private static Object apDung(String t, double[] a) {
        boolean tuNhien = a[0] >= 0 && a[0] == Math.floor(a[0]);
        switch (t) {
            case "+": return a[0] + a[1];
            case "-": return a[0] - a[1];
            case "*": return a[0] * a[1];
            case "/": case "÷": return a[0] / a[1];
            case "^": return Math.pow(a[0], a[1]);
            case "~": return -a[0];
            case "√": return Math.sqrt(a[0]);
            case "²": return a[0] * a[0];
            case "%": return a[0] / 100;
            case "sin": return Math.sin(a[0]);
            case "cos": return Math.cos(a[0]);
            case "tan": return Math.tan(a[0]);
            case "acos": return Math.acos(a[0]);
            case "atan": return Math.atan(a[0]);
            case "exp": return Math.exp(a[0]);
            case "log": return Math.log(a[0]);
            case "lg": return Math.log10(a[0]);
            case "!":
                if (!tuNhien) return "Math error";
                double gt = 1;
                for (int i = 2; i <= Math.min(a[0], 171); i++) gt *= i;
                return gt;
            case "bin": return tuNhien ? Long.toBinaryString((long) a[0]) : "Math error";
            case "dec":
                String so = String.valueOf((long) a[0]);
                return tuNhien && so.matches("[01]+") ? (double) Long.parseLong(so, 2) : "Math error";
            case "phantich": return tuNhien ? phanTich((long) a[0]) : "Math error";
            case "ptbachai": return a[0] == 0 ? "Math error" : ptBacHai(a[0], a[1], a[2]);
            default: return a[0] == 0 ? "Math error" : ptBacBa(a[0], a[1], a[2], a[3]);
        }
    }

    /** The prime factors of n, as 2*2*3. */
    private static String phanTich(long n) {
        StringBuilder sb = new StringBuilder();
        for (long p = 2; p * p <= n; p++) {
            for (; n % p == 0; n /= p) sb.append(p).append('*');
        }
        return n > 1 || sb.length() == 0 ? sb.append(n).toString() : sb.substring(0, sb.length() - 1);
    }

    private static String ptBacHai(double a, double b, double c) {
        double delta = b * b - 4 * a * c;
        if (delta < 0) return "No real roots";
        if (delta == 0) return "x = " + so(-b / (2 * a));
        return "x1 = " + so((-b + Math.sqrt(delta)) / (2 * a)) + ", x2 = " + so((-b - Math.sqrt(delta)) / (2 * a));
    }

    /** With x = t - b/3a the cubic becomes t³ + pt + q = 0, solved by Cardano or by cosines. */
    private static String ptBacBa(double a, double b, double c, double d) {
        double p = (3 * a * c - b * b) / (3 * a * a);
        double q = (2 * b * b * b - 9 * a * b * c + 27 * a * a * d) / (27 * a * a * a);
        double delta = q * q / 4 + p * p * p / 27;
        double dich = -b / (3 * a);
        if (delta > 0 || p == 0) {
            return "x = " + so(Math.cbrt(-q / 2 + Math.sqrt(delta)) + Math.cbrt(-q / 2 - Math.sqrt(delta)) + dich);
        }
        double r = 2 * Math.sqrt(-p / 3);
        double phi = Math.acos(Math.max(-1, Math.min(1, 3 * q / (2 * p) * Math.sqrt(-3 / p)))) / 3;
        double[] x = new double[3];
        for (int k = 0; k < 3; k++) x[k] = r * Math.cos(phi - 2 * Math.PI * k / 3) + dich;
        Arrays.sort(x);
        return "x1 = " + so(x[0]) + ", x2 = " + so(x[1]) + ", x3 = " + so(x[2]);
    }

    /** A root as a plain number, rounded to 9 decimals: 2, not 2.0. */
    private static String so(double v) {
        double r = Math.rint(v * 1e9) / 1e9 + 0.0;
        return r == (long) r ? String.valueOf((long) r) : String.valueOf(r);
    }
}
