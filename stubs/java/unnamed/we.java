/*
 * Stand-in for the app's fork of MPAndroidChart (com.github.mikephil.charting, the fork is not served;
 * its obfuscated member names are the ones the app calls). A small working line chart: it draws the
 * line data it is given, the axes, grid and labels as the calls set them, and highlights the entry
 * under a touch.
 */
package unnamed;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The chart library's LineData: a(i) data set i, d() count, b() recompute after a change. */
public class we {
    private final List<LineDataSet> dataSets;

    public we(LineDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public DataSet a(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public int d() {
        return dataSets.size();
    }

    public void b() {
        for (LineDataSet set : dataSets) {
            set.calcMinMax();
        }
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }
}
