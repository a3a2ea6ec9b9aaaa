package stubserver;

import java.util.Map;

/**
 * Stand-in for the quote server's indicator computation: the K-line page's indicators (tech keys of
 * default_tech.txt) worked out from the bars by their usual formulas, with the request's parameters
 * (default_tech.txt's defaults when the request carries none). Each line goes out as data id
 * tech id * 10 + line number (1, 2, ...), the ids curveconfig.json's line descriptions read.
 */
final class Techs {

    private Techs() {
    }

    /**
     * Adds the lines of the tech (none for a tech not computed here) to cols, from the bars' open,
     * high, low, close, volume, turnover and open interest.
     */
    static void put(String tech, Map<String, String> f, double[] o, double[] h, double[] l, double[] c, double[] v,
            double[] amount, double[] interest, Map<Integer, double[]> cols) {
        int n = c.length;
        switch (tech) {
            case "CCL":
                out(cols, 7109, interest);
                break;
            case "CHENGJIAOE":
                out(cols, 7108, amount);
                break;
            case "SAR": {
                // Parabolic SAR: the step starts at 2% and grows by 2% with each new extreme, up to 20%;
                // the first trend is that of the first PERIOD0 bars.
                int m = Math.min(p(f, "PERIOD0", 10), n);
                double[] sar = new double[n];
                if (n == 0) {
                    out(cols, 7115, sar);
                    break;
                }
                boolean up = c[m - 1] >= c[0];
                double ep = up ? hhv(h, m)[m - 1] : llv(l, m)[m - 1], af = 0.02;
                double s = up ? llv(l, m)[m - 1] : hhv(h, m)[m - 1];
                for (int i = 0; i < n; i++) {
                    if (i < m) {
                        sar[i] = s;
                        continue;
                    }
                    s += af * (ep - s);
                    if (up ? l[i] < s : h[i] > s) {
                        up = !up;
                        s = ep;
                        ep = up ? h[i] : l[i];
                        af = 0.02;
                    } else if (up ? h[i] > ep : l[i] < ep) {
                        ep = up ? h[i] : l[i];
                        af = Math.min(0.2, af + 0.02);
                    }
                    sar[i] = s;
                }
                out(cols, 7115, sar);
                break;
            }
            case "DMI": {
                int m1 = p(f, "M1", 14), m2 = p(f, "M2", 6);
                double[] tr = new double[n], dmp = new double[n], dmm = new double[n];
                for (int i = 1; i < n; i++) {
                    tr[i] = Math.max(h[i] - l[i], Math.max(Math.abs(h[i] - c[i - 1]), Math.abs(l[i] - c[i - 1])));
                    double hd = h[i] - h[i - 1], ld = l[i - 1] - l[i];
                    dmp[i] = hd > 0 && hd > ld ? hd : 0;
                    dmm[i] = ld > 0 && ld > hd ? ld : 0;
                }
                double[] trs = sum(tr, m1), dps = sum(dmp, m1), dms = sum(dmm, m1);
                double[] pdi = new double[n], mdi = new double[n], dx = new double[n], adxr = new double[n];
                for (int i = 0; i < n; i++) {
                    pdi[i] = trs[i] == 0 ? 0 : dps[i] * 100 / trs[i];
                    mdi[i] = trs[i] == 0 ? 0 : dms[i] * 100 / trs[i];
                    dx[i] = pdi[i] + mdi[i] == 0 ? 0 : Math.abs(mdi[i] - pdi[i]) / (mdi[i] + pdi[i]) * 100;
                }
                double[] adx = ma(dx, m2);
                for (int i = 0; i < n; i++) {
                    adxr[i] = (adx[i] + adx[Math.max(0, i - m2)]) / 2;
                }
                out(cols, 7117, pdi, mdi, adx, adxr);
                break;
            }
            case "ASI": {
                double[] si = new double[n];
                for (int i = 1; i < n; i++) {
                    double lc = c[i - 1], aa = Math.abs(h[i] - lc), bb = Math.abs(l[i] - lc),
                            cc = Math.abs(h[i] - l[i - 1]), dd = Math.abs(lc - o[i - 1]);
                    double r = aa > bb && aa > cc ? aa + bb / 2 + dd / 4 : bb > cc && bb > aa ? bb + aa / 2 + dd / 4
                            : cc + dd / 4;
                    double x = c[i] - lc + (c[i] - o[i]) / 2 + lc - o[i - 1];
                    si[i] = r == 0 ? 0 : 16 * x / r * Math.max(aa, bb);
                }
                double[] asi = sum(si, p(f, "M1", 26));
                out(cols, 7119, asi, ma(asi, p(f, "M2", 10)));
                break;
            }
            case "MACD": {
                double[] dif = sub(ema(c, p(f, "DIF_S", 12)), ema(c, p(f, "DIF_L", 26))), dea = ema(dif, p(f, "DEA", 9));
                double[] macd = new double[n];
                for (int i = 0; i < n; i++) {
                    macd[i] = 2 * (dif[i] - dea[i]);
                }
                out(cols, 7103, dif, dea, macd);
                break;
            }
            case "KDJ": {
                double[] rsv = new double[n], hh = hhv(h, p(f, "K", 9)), ll = llv(l, p(f, "K", 9));
                for (int i = 0; i < n; i++) {
                    rsv[i] = hh[i] == ll[i] ? 50 : (c[i] - ll[i]) / (hh[i] - ll[i]) * 100;
                }
                double[] k = sma(rsv, p(f, "D", 3), 50), d = sma(k, p(f, "J", 3), 50), j = new double[n];
                for (int i = 0; i < n; i++) {
                    j[i] = 3 * k[i] - 2 * d[i];
                }
                out(cols, 7104, k, d, j);
                break;
            }
            case "RSI": {
                double[] up = new double[n], all = new double[n];
                for (int i = 1; i < n; i++) {
                    up[i] = Math.max(c[i] - c[i - 1], 0);
                    all[i] = Math.abs(c[i] - c[i - 1]);
                }
                double[][] r = new double[3][];
                for (int k = 0; k < 3; k++) {
                    double[] a = sma(up, p(f, "PERIOD" + k, new int[]{6, 12, 24}[k]), 0);
                    double[] b = sma(all, p(f, "PERIOD" + k, new int[]{6, 12, 24}[k]), 0);
                    r[k] = new double[n];
                    for (int i = 0; i < n; i++) {
                        r[k][i] = b[i] == 0 ? 50 : a[i] / b[i] * 100;
                    }
                }
                out(cols, 7105, r);
                break;
            }
            case "BOLL": {
                int m = p(f, "MD", 20);
                double w = p(f, "WIDTH", 2);
                double[] mid = ma(c, m), up = new double[n], dn = new double[n];
                for (int i = 0; i < n; i++) {
                    double s = 0;
                    int from = Math.max(0, i - m + 1);
                    for (int x = from; x <= i; x++) {
                        s += (c[x] - mid[i]) * (c[x] - mid[i]);
                    }
                    s = Math.sqrt(s / (i - from + 1));
                    up[i] = mid[i] + w * s;
                    dn[i] = mid[i] - w * s;
                }
                out(cols, 7114, mid, up, dn);
                break;
            }
            case "WR": {
                int m = p(f, "PERIOD0", 10);
                double[] hh = hhv(h, m), ll = llv(l, m), wr = new double[n];
                for (int i = 0; i < n; i++) {
                    wr[i] = hh[i] == ll[i] ? 0 : (hh[i] - c[i]) / (hh[i] - ll[i]) * 100;
                }
                out(cols, 7106, wr);
                break;
            }
            case "BIAS": {
                double[][] r = new double[3][];
                for (int k = 0; k < 3; k++) {
                    double[] a = ma(c, p(f, "PERIOD" + k, new int[]{6, 12, 24}[k]));
                    r[k] = new double[n];
                    for (int i = 0; i < n; i++) {
                        r[k][i] = (c[i] - a[i]) / a[i] * 100;
                    }
                }
                out(cols, 7116, r);
                break;
            }
            case "CCI": {
                int m = p(f, "PERIOD0", 14);
                double[] tp = new double[n], cci = new double[n];
                for (int i = 0; i < n; i++) {
                    tp[i] = (h[i] + l[i] + c[i]) / 3;
                }
                double[] a = ma(tp, m);
                for (int i = 0; i < n; i++) {
                    double dev = 0;
                    int from = Math.max(0, i - m + 1);
                    for (int x = from; x <= i; x++) {
                        dev += Math.abs(tp[x] - a[i]);
                    }
                    dev /= i - from + 1;
                    cci[i] = dev == 0 ? 0 : (tp[i] - a[i]) / (0.015 * dev);
                }
                out(cols, 7112, cci);
                break;
            }
            case "DMA": {
                double[] ddd = sub(ma(c, p(f, "DDD_S", 10)), ma(c, p(f, "DDD_L", 50)));
                out(cols, 7113, ddd, ma(ddd, p(f, "AMA", 10)));
                break;
            }
            case "EXPMA":
                out(cols, 7118, ema(c, p(f, "P1", 5)), ema(c, p(f, "P2", 10)), ema(c, p(f, "P3", 20)),
                        ema(c, p(f, "P4", 60)));
                break;
            case "BBI": {
                double[] bbi = new double[n];
                for (int k = 1; k <= 4; k++) {
                    double[] a = ma(c, p(f, "M" + k, new int[]{3, 6, 12, 24}[k - 1]));
                    for (int i = 0; i < n; i++) {
                        bbi[i] += a[i] / 4;
                    }
                }
                out(cols, 7123, bbi);
                break;
            }
            case "TRIX": {
                int m = p(f, "M1", 12);
                double[] tr = ema(ema(ema(c, m), m), m), trix = new double[n];
                for (int i = 1; i < n; i++) {
                    trix[i] = (tr[i] - tr[i - 1]) / tr[i - 1] * 100;
                }
                out(cols, 7122, trix, ma(trix, p(f, "M2", 20)));
                break;
            }
            case "DPO": {
                double[] a = ma(c, p(f, "M1", 20)), dpo = new double[n];
                int back = p(f, "M2", 10);
                for (int i = 0; i < n; i++) {
                    dpo[i] = c[i] - a[Math.max(0, i - back)];
                }
                out(cols, 7121, dpo, ma(dpo, p(f, "M3", 6)));
                break;
            }
            case "VR": {
                int m = p(f, "PERIOD0", 26);
                double[] vr = new double[n];
                for (int i = 0; i < n; i++) {
                    double up = 0, down = 0;
                    for (int x = Math.max(1, i - m + 1); x <= i; x++) {
                        up += c[x] > c[x - 1] ? v[x] : c[x] == c[x - 1] ? v[x] / 2 : 0;
                        down += c[x] < c[x - 1] ? v[x] : c[x] == c[x - 1] ? v[x] / 2 : 0;
                    }
                    vr[i] = down == 0 ? 100 : up / down * 100;
                }
                out(cols, 7107, vr);
                break;
            }
            case "ARBR": {
                int m = p(f, "M1", 26);
                double[] ar = new double[n], br = new double[n];
                for (int i = 0; i < n; i++) {
                    double a = 0, b = 0, x1 = 0, x2 = 0;
                    for (int x = Math.max(0, i - m + 1); x <= i; x++) {
                        a += h[x] - o[x];
                        b += o[x] - l[x];
                        double pc = x > 0 ? c[x - 1] : o[x];
                        x1 += Math.max(0, h[x] - pc);
                        x2 += Math.max(0, pc - l[x]);
                    }
                    ar[i] = b == 0 ? 100 : a / b * 100;
                    br[i] = x2 == 0 ? 100 : x1 / x2 * 100;
                }
                out(cols, 7120, ar, br);
                break;
            }
            default:
                break;
        }
    }

    private static int p(Map<String, String> f, String name, int def) {
        return Math.max(1, Wire.toInt(f.get(name), def));
    }

    private static void out(Map<Integer, double[]> cols, int techId, double[]... lines) {
        for (int k = 0; k < lines.length; k++) {
            cols.put(techId * 10 + k + 1, lines[k]);
        }
    }

    private static double[] sub(double[] a, double[] b) {
        double[] r = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = a[i] - b[i];
        }
        return r;
    }

    /** Moving average; the first bars average the bars there are. */
    static double[] ma(double[] a, int m) {
        double[] r = new double[a.length];
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += a[i] - (i >= m ? a[i - m] : 0);
            r[i] = sum / Math.min(i + 1, m);
        }
        return r;
    }

    /** Sum of the last m values (of those there are). */
    private static double[] sum(double[] a, int m) {
        double[] r = new double[a.length];
        double s = 0;
        for (int i = 0; i < a.length; i++) {
            s += a[i] - (i >= m ? a[i - m] : 0);
            r[i] = s;
        }
        return r;
    }

    /** Exponential average (weight 2 / (m + 1)), starting at the first value. */
    private static double[] ema(double[] a, int m) {
        double[] r = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = i == 0 ? a[0] : (2 * a[i] + (m - 1) * r[i - 1]) / (m + 1);
        }
        return r;
    }

    /** Smoothed average (weight 1 / m), starting from start. */
    private static double[] sma(double[] a, int m, double start) {
        double[] r = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = (a[i] + (m - 1) * (i == 0 ? start : r[i - 1])) / m;
        }
        return r;
    }

    private static double[] hhv(double[] a, int m) {
        double[] r = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = a[i];
            for (int x = Math.max(0, i - m + 1); x < i; x++) {
                r[i] = Math.max(r[i], a[x]);
            }
        }
        return r;
    }

    private static double[] llv(double[] a, int m) {
        double[] r = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = a[i];
            for (int x = Math.max(0, i - m + 1); x < i; x++) {
                r[i] = Math.min(r[i], a[x]);
            }
        }
        return r;
    }
}
