// Stand-in for the chart library (not served by any registry here): the selected x index.
package unnamed;

public class ChartHighlight {

    private final int xIndex;

    public ChartHighlight(int xIndex) {
        this.xIndex = xIndex;
    }

    public int getXIndex() {
        return xIndex;
    }
}
