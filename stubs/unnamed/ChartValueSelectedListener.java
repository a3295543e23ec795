// Stand-in for the chart library (not served by any registry here): selection callbacks of a chart.
package unnamed;

import com.github.mikephil.charting.data.Entry;

public interface ChartValueSelectedListener {

    /**
     * e: the entry before the selected one (null for the first); lastSelected: the selected entry.
     */
    void onValueSelected(Entry e, Entry lastSelected, int dataSetIndex, ChartHighlight h);

    void onNothingSelected();
}
