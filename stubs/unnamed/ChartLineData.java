// Stand-in for the chart library (not served by any registry here): x labels and line data sets.
package unnamed;

import java.util.List;

public class ChartLineData {

    private List<String> xVals;
    private final List<ChartDataSet> dataSets;

    public ChartLineData(List<String> xVals, List<ChartDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public void setXValues(List<String> xVals) {
        this.xVals = xVals;
    }

    public ChartDataSet getDataSetByIndex(int index) {
        return dataSets == null || index >= dataSets.size() ? null : dataSets.get(index);
    }
}
