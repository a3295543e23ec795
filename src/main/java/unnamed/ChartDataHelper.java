package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.chart.KLineModel;
import com.talrivex.magnifier.model.chart.TrendViewModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Chart URLs, page parsing, chart entries and the texts of a selected candle.
 */
public class ChartDataHelper {

    /**
     * K-line types of the periods 1, 5, 15, 30, 60 minutes and day (time index 0 to 5).
     */
    private static final String[] KLINE_TYPES = {"1m", "5m", "15m", "30m", "60m", "1d"};
    private static final Gson GSON = new Gson();

    /**
     * chartMode 1 is the trend chart, 2 the K-line of the period timeIndex; page 0 is the newest.
     */
    public static String buildUrl(int page, String code, int chartMode, int timeIndex) {
        if (chartMode == 2) {
            return ApiPaths.getUrl("/lt-interface/api/chart/kline?productCode=" + code
                    + "&type=" + getKLineType(timeIndex) + "&page=" + page);
        }
        return ApiPaths.getUrl("/lt-interface/api/chart/trend?productCode=" + code + "&page=" + page);
    }

    public static String getKLineType(int timeIndex) {
        return KLINE_TYPES[Math.max(0, Math.min(timeIndex, KLINE_TYPES.length - 1))];
    }

    public static List<KLineModel> parseKLineModels(String response) {
        return parse(response, new TypeToken<ArrayList<KLineModel>>() {
        }.getType());
    }

    public static List<TrendViewModel> parseTrendModels(String response) {
        return parse(response, new TypeToken<ArrayList<TrendViewModel>>() {
        }.getType());
    }

    /**
     * A page is JSON objects joined by commas, oldest first, so joined pages parse as one list.
     */
    private static <T> List<T> parse(String response, Type type) {
        if (TextUtils.isEmpty(response) || "null".equalsIgnoreCase(response)) {
            return new ArrayList<>();
        }
        return GSON.fromJson("[" + response + "]", type);
    }

    /**
     * The models themselves become the candles, indexed in order; labels are the date in the
     * day period, else the clock.
     */
    public static void fillKLineEntries(List<String> xLabels, List<CandleEntry> entries, List<KLineModel> models, boolean dayPeriod) {
        for (int i = 0; i < models.size(); i++) {
            KLineModel model = models.get(i);
            model.setXIndex(i);
            entries.add(model);
            xLabels.add(dayPeriod ? model.getFormatTimeAsyyyy() : clock(model.getTimeStamp()));
        }
    }

    public static void fillTrendEntries(List<String> xLabels, List<Entry> entries, List<TrendViewModel> models) {
        for (int i = 0; i < models.size(); i++) {
            entries.add(new Entry((float) models.get(i).getLastPrice(), i));
            xLabels.add(clock(models.get(i).getTimeStamp()));
        }
    }

    /**
     * "HH:mm" of "yyyy-MM-dd HH:mm:ss".
     */
    private static String clock(String time) {
        return time == null || time.length() < 16 ? "" : time.substring(11, 16);
    }

    public static String formatTimeText(Context context, KLineModel model, boolean fullDate) {
        return context.getString(R.string.chart_time,
                fullDate ? model.getFormatTimeAsyyyyMMdd() : model.getFormatTimeAsyyyy());
    }

    /**
     * Open, high, low, close, and the change against the previous close (the own open for the
     * first candle) in the rise or fall colour.
     */
    public static CharSequence formatPriceText(Context context, KLineModel previous, KLineModel model, int scale) {
        float base = previous != null ? previous.getClose() : model.getOpen();
        float change = model.getClose() - base;
        int color = ContextCompat.getColor(context,
                change > 0 ? R.color.chart_rise : change < 0 ? R.color.chart_fall : R.color.chart_text);
        String sign = change > 0 ? "+" : "";
        String text = context.getString(R.string.chart_ohlc,
                NumberFormatter.format(model.getOpen(), scale), NumberFormatter.format(model.getHigh(), scale),
                NumberFormatter.format(model.getLow(), scale), NumberFormatter.format(model.getClose(), scale));
        String value = sign + NumberFormatter.format(change, scale)
                + (base == 0 ? "" : " " + sign + NumberFormatter.formatPercent(change / base));
        return SpanUtil.colorText(text + "\n" + context.getString(R.string.chart_change) + " ", value, color);
    }

    /**
     * Does nothing; callers override the callbacks they need.
     */
    public static class ChartGestureListener implements OnChartGestureListener {

        @Override
        public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        }

        @Override
        public void onChartScale(MotionEvent me, float dX, float dY) {
        }

        @Override
        public void onChartTranslate(MotionEvent me, float dX, float dY) {
        }
    }
}
