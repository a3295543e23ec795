// Stand-in for the chart library (not served by any registry here): a list of entries.
package unnamed;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class ChartDataSet {

    private List<Entry> yVals;

    public ChartDataSet(List<Entry> yVals) {
        this.yVals = yVals;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    protected void setYVals(List<Entry> yVals) {
        this.yVals = yVals;
    }
}
