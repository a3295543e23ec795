/*
 * Shows one product's live quote screen. It holds a chart area that switches between an intraday
 * trend chart and a K-line chart, the latest price and change figures, the user's open positions
 * for the product, and buttons to buy, sell, favorite it or open its order settings. Chart data
 * comes over HTTP in pages, tracked by shared page counters and a string buffer. Live quotes come
 * through a subscription listener that moves the chart's floating price, the quote texts and the
 * position profits. Lifecycle and state callbacks start and stop the subscription, a minute-based
 * chart refresh handler and a ten-second market status poll. A trade goes from a button through
 * account and sale checks and a market status query, then either opens the order page or submits
 * directly with saved settings.
 */
package com.talrivex.magnifier.fragment.quotation;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.activity.order.OrderLightSettingActivity;
import com.talrivex.magnifier.activity.order.OrderPlaceActivity;
import com.talrivex.magnifier.activity.position.PositionEditActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.adapter.OrderInQuotaAdapter;
import com.talrivex.magnifier.chart.ChartSwitchView;
import com.talrivex.magnifier.chart.KLineView;
import com.talrivex.magnifier.chart.TrendView;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.fragment.BaseMainFragment;
import com.talrivex.magnifier.model.chart.KLineModel;
import com.talrivex.magnifier.model.chart.TrendViewModel;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductMarketStatus;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.Coupon;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.model.newmodel.position.PositionOrder;
import com.talrivex.magnifier.model.socket.SocketConfig;
import com.talrivex.magnifier.widget.QuotationOperateView;
import com.talrivex.magnifier.widget.chart.ChartSelectWidget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import unnamed.ApiPaths;
import unnamed.ApiRequest;
import unnamed.AppPreferences;
import unnamed.ChartDataHelper;
import unnamed.ChartDataSet;
import unnamed.ChartHighlight;
import unnamed.ChartLineData;
import unnamed.ChartRequest;
import unnamed.ChartValueSelectedListener;
import unnamed.ClickGuard;
import unnamed.CouponCallback;
import unnamed.CouponRequest;
import unnamed.DateFormatUtils;
import unnamed.ErrorListener;
import unnamed.HttpQueue;
import unnamed.JsonCache;
import unnamed.ListUtils;
import unnamed.Logger;
import unnamed.NumberFormatter;
import unnamed.OrderEditRequest;
import unnamed.PositionCloseRequest;
import unnamed.QuotaSubscriber;
import unnamed.AccountActivator;
import unnamed.RefreshBus;
import unnamed.RequestBuilder;
import unnamed.SpanUtil;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * Fragment that keeps all screen state in fields shared by network callbacks, the quote listener
 * and the chart listeners. It is also the click listener for the account views and the operate
 * listener for position rows. Create it through newInstance so that readArguments finds the
 * product.
 */
public class QuotationMainFragment extends BaseMainFragment implements View.OnClickListener, OrderInQuotaAdapter.OperateListener {

    /**
     * Upper bound for pageIndex while chart requests keep returning nothing, failing, or (for
     * K-lines) collecting pages. Past it the chart shows its no-data text and pageIndex goes back
     * to 0.
     */
    private static final int MAX_RETRY_COUNT = 10;
    /**
     * Page index at which collecting stops and the K-line buffer is drawn. With 2, pages 0, 1 and
     * 2 make up one chart when each of them returns data.
     */
    private static final int LAST_COLLECTED_PAGE = 2;

    /**
     * Product read from the arguments. Almost every request, title and chart setting reads it, so
     * it must be set before onCreateView.
     */
    protected Product product;

    /**
     * True for a buy (long) order and false for a sell (short). The buy or sell button sets it,
     * and it is read later when the order page opens or the order is submitted.
     */
    protected boolean buyMode;
    /**
     * Latest quote for this product from the subscription. It is null until the first quote
     * arrives, and each reader checks for that.
     */
    protected FuturesQuotaData quotaData;
    private boolean isFavorite;
    private QuotationOperateView operateView;
    private TextView openPriceText;
    private TextView closePriceText;
    private TextView changeText;
    private TextView changeRateText;
    private OrderInQuotaAdapter orderAdapter;
    private TextView assetTipText;
    /**
     * Positions from the last successful list request. Their profit is recomputed in place before
     * the adapter redraws.
     */
    private ArrayList<PositionOrder> positions;


    /**
     * Id sent as the external id of a quick order. It is renewed in onResume and after each order
     * response from the server.
     */
    private String requestTimestamp;
    /**
     * Whether the screen counts as shown. onStateChanged, onResume and onPause set it, and it
     * decides the quote subscription for products that are not money funds.
     */
    private boolean visible = true;
    /**
     * Handle of the market status poll, captured in onSubscribe so that stopPolling can dispose
     * it.
     */
    private Disposable pollingDisposable;
    /**
     * Favorite product list, read from and written back to the JSON cache. isProductListed
     * searches it by product code.
     */
    private List<Product> products;
    /**
     * Whether a saved quick order setting exists. It also picks which plain icon
     * refreshFavoriteIcon shows.
     */
    private boolean quickTradeEnabled = false;

    /**
     * Puts the product into the arguments under "product", the key that readArguments reads back.
     */
    public static QuotationMainFragment newInstance(@NonNull Product product) {
        QuotationMainFragment fragment = new QuotationMainFragment();
        Bundle args = new Bundle();
        args.putSerializable("product", product);
        fragment.setArguments(args);
        return fragment;
    }

    private ChartSelectWidget chartWidget;
    private KLineView kLineView;
    private TrendView trendView;
    private List<KLineModel> kLineModels;
    private List<TrendViewModel> trendModels;
    /**
     * Next page to request when the user drags the K-line chart back in time. It follows pageIndex
     * while the first pages load, and loadMoreKLineData advances it.
     */
    private int kLinePage;
    /**
     * Same as kLinePage, but for the trend chart; loadMoreTrendData advances it.
     */
    private int trendPage;
    /**
     * Page of the chart load now running. requestKLineData, requestTrendData and both retry
     * methods share it, and resetChartState sets it back to 0 before a new load.
     */
    private int pageIndex = 0;
    /**
     * K-line pages collected outside the day period, with each newer page put in front. It is
     * drawn as one string once enough pages are in.
     */
    private StringBuilder pageBuffer = new StringBuilder();
    /**
     * Candle under the K-line indicator, or null. The quote listener rewrites its price and time
     * when it is the last candle.
     */
    private KLineModel selectedKLine;
    /**
     * Market status from the last status query or poll. placeOrder does nothing while it is null.
     */
    private ProductMarketStatus marketStatus;
    /**
     * K线图刷新时间间隔
     */
    private int refreshInterval = 1000 * 60;
    /**
     * When true, a chart request clears its view and shows the loading text first; the renderers
     * reset the view themselves only when it is false. Chart and period switches set it, and the
     * first refresh tick outside the day period clears it.
     */
    private boolean firstLoad = true;
    /**
     * Refresh tick. It acts only outside the day period, and only when the view reaches the end of
     * the loaded data, so a chart scrolled back into history is not reloaded under the user. A
     * reload resets paging but keeps the time label, then requests the chart again; for K-lines it
     * also fetches the latest candle.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (useFullDateFormat()) {
                firstLoad = false;
                if (chartWidget.isKLineShown()) {
                    if (!ListUtils.isEmpty(kLineModels)) {
                        // 滑动到末端,请求新数据更新;
                        if (kLineView.getHighestVisibleXIndex() >= kLineModels.size()) {
                            resetChartState(false);
                            requestKLineData(buildChartUrl(pageIndex, chartWidget.getCurrentChartIndex(), chartWidget.getCurrentTimeIndex()));
                            loadLatestKLine(ChartDataHelper.getKLineType(chartWidget.getCurrentTimeIndex()));
                        }
                    }
                } else if (chartWidget.isTrendShown() && !ListUtils.isEmpty(trendModels)) {
                    if (trendView.getHighestVisibleXIndex() >= trendModels.size()) {
                        resetChartState(false);
                        requestTrendData(buildChartUrl(pageIndex, chartWidget.getCurrentChartIndex(), chartWidget.getCurrentTimeIndex()));
                    }
                }

            }
        }
    };
    private boolean loadingMore;

    @Override
    public void onStateChanged(int state) {
        // Only state 100 counts as visible. Entering it reloads positions and restarts the quote
        // subscription and the poll; leaving it stops them.
        visible = state == 100;
        if (visible) {
            loadPositionList();
            startQuotaIfVisible();
            startPolling();
        } else {
            // The subscription is cancelled only when the base class reports state 100 as active.
            if (hasActiveState(100)) {
                unsubscribeQuota();
            }
            stopPolling();
        }
        // The new state is stored after the start or stop work above.
        this.state = state;
    }

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);
        this.product = (Product) args.getSerializable("product");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for state 100 and starts in it, so the screen counts as visible before any
        // state callback arrives.
        registerState(100);
        state = 100;
        // Loads the cached favorite list, which toggleFavorite later rewrites under the same key.
        products = (List<Product>) JsonCache.getInstance().get("product_cache_cash", new TypeToken<List<Product>>() {
        }.getType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quotation_main, container, false);
        // initViews must run before the trend request, because that request reads the chart
        // widget's selected indexes and uses the trend view.
        initViews(view);
        bindOperateProduct();
        // The first chart shown is the trend chart, so its data is requested right away from
        // pageIndex 0.
        requestTrendData(buildChartUrl(pageIndex, chartWidget.getCurrentChartIndex(), chartWidget.getCurrentTimeIndex()));
        return view;
    }

    private void initTitleBar() {
        // ClickGuard drops quick repeat taps, so one tap pops the back stack once.
        operateView.setOnBackClickListener(view -> {
            if (!ClickGuard.isFastClick()) {
                getFragmentManager().popBackStack();
            }
        });
        operateView.setTitleText(product.getProductName() + " " + product.getProductCode());
        // Favorite state comes only from the cached list, not from a server query.
        isFavorite = isProductListed(product.getProductCode());
        refreshFavoriteIcon();
        operateView.setRightIconClickListener(view -> toggleFavorite());
        operateView.setTitleTipText("交易细则");
        // Tapping the title opens the trade rules page and records that the rules for this product
        // code and fund type were read.
        operateView.setOnTitleClickListener(view -> {
            WebActivity.openPrdTradeRule(getActivity(),product);
            AppPreferences.getInstance().markTradeRuleRead(product.getProductCode(),product.getFundType());
        });

        // The favorite icon is hidden for products that are not money funds, and
        // refreshFavoriteIcon never sets one for them.
        if (!isMoneyFund()) {
            operateView.setRightIconVisible(false);
        }
    }


    /**
     * 刷新自选图标
     */
    private void refreshFavoriteIcon() {
        // Posts "refresh" on the bus on every call, whether or not the icon changes.
        RefreshBus.getInstance().post("refresh");
        if (isMoneyFund()) {
            // With quick trade on, the plain icon is the white one, otherwise the dark one. A
            // favorite always shows the focus icon.
            int iconNormal = quickTradeEnabled ? R.drawable.ic_add_white : R.drawable.ic_add_dark;
            operateView.setRightIcon(ContextCompat.getDrawable(getContext(),
                    isFavorite ? R.drawable.ic_optional_focus : iconNormal));
        }
    }

    /**
     * 根据K线滚动位置更新时间指示区
     */
    private void updateTimeTip() {
        // The label follows the leftmost visible entry. An index past the end of the list returns
        // early and leaves the old label in place.
        if (ListUtils.isNotEmpty(kLineModels) || ListUtils.isNotEmpty(trendModels)) {
            int position;
            String text = "";
            if (chartWidget.isKLineShown()) {
                position = kLineView.getLowestVisibleXIndex();
                if (kLineModels != null) {
                    if (position >= kLineModels.size()) return;
                    // The day period shows only the year format; other periods show year, month
                    // and day.
                    if (!useFullDateFormat()) {
                        text = kLineModels.get(position).getFormatTimeAsyyyy();
                    } else {
                        text = kLineModels.get(position).getFormatTimeAsyyyyMMdd();
                    }
                }
            } else if (chartWidget.isTrendShown()) {
                position = trendView.getLowestVisibleXIndex();
                if (position >= trendModels.size()) return;
                text = trendModels.get(position).getFormatTimeMinAsyyyyMMdd();
            }
            chartWidget.setTimeTip(text);
        }
    }

    /**
     * True whenever the day period is not selected. This one flag picks the K-line paging mode,
     * the label formats, whether refresh ticks act, and whether K-line load-more runs.
     */
    private boolean useFullDateFormat() {
        return !chartWidget.getChartSwitchView().isDayPeriodSelected();
    }

    /**
     * 请求K线数据
     *
     * @param url 请求地址
     */
    private void requestKLineData(String url) {
        // Two modes. Outside the day period, pages are fetched one after another and each page is
        // put in front of the buffer. The buffer is drawn only once pageIndex reaches
        // LAST_COLLECTED_PAGE, so pages 0, 1 and 2 end up in one chart. In the day period a single
        // response is drawn as is, and an empty one draws an empty chart.
        if (firstLoad) {
            // The reset and loading text happen only on a first load. On later refreshes the old
            // candles stay until renderKLineData replaces them.
            kLineView.resetData();
            kLineView.setNoDataText("行情获取中...");
        }
        HttpQueue.add(new ChartRequest(url, new ApiRequest.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (useFullDateFormat()) {
                    // An empty or "null" body does not end paging; retryKLineRequest moves on to
                    // the next page.
                    if (TextUtils.isEmpty(response) || "null".equalsIgnoreCase(response)) {
                        retryKLineRequest();
                    } else {
                        // A comma follows every page except the first, so the prepended pieces
                        // join into one list. After pages 0, 1 and 2 the buffer reads
                        // page2,page1,page0.
                        if (pageIndex > 0) {
                            response += ",";
                        }
                        pageBuffer.insert(0, response);
                        // Below LAST_COLLECTED_PAGE the next page is fetched; retryKLineRequest
                        // advances pageIndex before it requests.
                        if (pageIndex >= LAST_COLLECTED_PAGE) {
                            renderKLineData(pageBuffer.toString());
                        } else {
                            retryKLineRequest();
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(response) || "null".equalsIgnoreCase(response)) {
                        // In the day period an empty body draws an empty chart instead of asking
                        // for another page.
                        renderKLineData("");
                    } else {
                        renderKLineData(response);
                    }
                }
            }
        }, new ErrorListener(false) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (useFullDateFormat()) {
                    // On an error the next page is requested. If that step lands pageIndex on
                    // MAX_RETRY_COUNT, whatever has been collected is drawn.
                    retryKLineRequest();
                    if (pageIndex == MAX_RETRY_COUNT) {
                        renderKLineData(pageBuffer.toString());
                    }
                } else {
                    renderKLineData("");
                }
            }
        }), getRequestTag());
    }


    /**
     * 继续请求下一页数据,超过最大次数则停止
     */
    private void retryKLineRequest() {
        // Post-increment compares the old value, so with 10 the pages 1 to 10 are requested. When
        // pageIndex was already 10 it becomes 11, is reset to 0, and the no-data text shows.
        if (pageIndex++ < MAX_RETRY_COUNT) {
            // Keeps the load-more counter at the last page fetched, so older data continues from
            // there.
            kLinePage = pageIndex;
            requestKLineData(buildChartUrl(pageIndex, chartWidget.getCurrentChartIndex(), chartWidget.getCurrentTimeIndex()));
        } else {
            pageIndex = 0;
            kLineView.setNoDataText("抱歉，暂无数据!");
        }
    }


    /**
     * 渲染K线图数据
     *
     * @param response K线数据
     */
    private void renderKLineData(String response) {
        // On a first load the view was already cleared in requestKLineData.
        if (!firstLoad) {
            kLineView.resetData();
        }
        ArrayList<CandleEntry> entries = new ArrayList<>();
        ArrayList<String> xLabels = new ArrayList<>();
        // The parsed list replaces kLineModels, which the label updater, load-more and the refresh
        // handler all read.
        kLineModels = ChartDataHelper.parseKLineModels(response);
        Logger.e("data size = " + kLineModels.size());
        ChartDataHelper.fillKLineEntries(xLabels, entries, kLineModels, !useFullDateFormat());
        // The quote timestamp goes along with the data, or null when no quote has arrived yet.
        kLineView.setData(xLabels, entries, getQuotaTimestampValue());
        kLineView.refreshView();
        // 添加最新报价点
        if (quotaData != null) {
            // The floating price marker starts from the last known quote; later quotes move it
            // through the quote listener.
            kLineView.setFloatingPrice(Double.valueOf(quotaData.getLastPrice()).floatValue());
        }
        // A new data set drops any indicator shown and clears the label, then updateTimeTip fills
        // it from the new data.
        chartWidget.hideIndicator();
        chartWidget.setTimeTip("");
        updateTimeTip();
    }

    private void renderTrendData(String response) {
        // Same rule as renderKLineData: only a refresh resets the view here.
        if (!firstLoad) {
            trendView.resetData();
        }
        trendModels = ChartDataHelper.parseTrendModels(response);
        ArrayList<String> xLabel = new ArrayList<>();
        ArrayList<Entry> data = new ArrayList<>();
        ChartDataHelper.fillTrendEntries(xLabel, data, trendModels);
        Logger.e("data size = " + trendModels.size());
        LineDataSet dataSet = trendView.createLineDataSet(data);
        ArrayList<ChartDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        trendView.setData(new ChartLineData(xLabel, dataSets));
        trendView.refreshView();
        if (quotaData != null) {
            // The trend marker takes both the last price and the quote timestamp.
            trendView.setFloatingPrice(Double.valueOf(quotaData.getLastPrice()).floatValue(), quotaData.getTimeStampValue());
        }
        chartWidget.setTimeTip("");
        updateTimeTip();
    }

    /**
     * 请求分-时数据
     *
     * @param url 请求地址
     */
    private void requestTrendData(String url) {
        if (firstLoad) {
            trendView.resetData();
            trendView.setNoDataText("行情获取中...");
        }
        HttpQueue.add(new ChartRequest(url, new ApiRequest.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // Only a null body retries here; an empty string goes on to renderTrendData.
                if (response == null) {
                    retryTrendRequest();
                } else {
                    renderTrendData(response);
                }
            }
        }, new ErrorListener(false) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                retryTrendRequest();
            }
        }), getRequestTag());
    }

    private void retryTrendRequest() {
        // Pre-increment, then a check against MAX_RETRY_COUNT: pages 1 to 10 are tried, after
        // which pageIndex returns to 0 and the no-data text shows.
        pageIndex++;
        if (pageIndex <= MAX_RETRY_COUNT) {
            // Load-more for the trend chart continues from this page.
            trendPage = pageIndex;
            requestTrendData(buildChartUrl(pageIndex, chartWidget.getCurrentChartIndex(), chartWidget.getCurrentTimeIndex()));
        } else {
            pageIndex = 0;
            trendView.setNoDataText("抱歉，暂无数据!");
        }
    }

    private void initViews(View parent) {
        initChartWidget(parent);

        openPriceText = (TextView) parent.findViewById(R.id.tv_bottom_open);
        closePriceText = (TextView) parent.findViewById(R.id.tv_bottom_close);
        changeText = (TextView) parent.findViewById(R.id.tv_bottom_change);
        changeRateText = (TextView) parent.findViewById(R.id.tv_bottom_change_rate);
        assetTipText = (TextView) parent.findViewById(R.id.tv_asset_tip);
        operateView = (QuotationOperateView) parent.findViewById(R.id.view_quotation_operate);

        ScrollView scrollView = (ScrollView) parent.findViewById(R.id.scrollView);
        // A vertical move of more than 20 pixels between touch events collapses expanded position
        // rows. lastY is updated after every event, so a move is compared with the previous event,
        // not with the first touch. Returning false lets the ScrollView scroll as usual.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            float lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (Math.abs(event.getY() - lastY) > 20) {
                            orderAdapter.collapseItems();
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        lastY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(event.getY() - lastY) > 20) {
                            orderAdapter.collapseItems();
                        }
                        break;
                }
                lastY = event.getY();
                return false;
            }
        });

        RecyclerView orderRecyclerView = (RecyclerView) parent.findViewById(R.id.recyclerView);
        orderRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with no data; loadPositionList fills it.
        orderAdapter = new OrderInQuotaAdapter(null, product.getCurrencySign());
        orderRecyclerView.setAdapter(orderAdapter);
        orderAdapter.setOperateListener(this);

        // All six views share onClick, which switches on the view id.
        for (int id : new int[]{R.id.btn_login, R.id.btn_register, R.id.rl_account_fund, R.id.lr_holding_live, R.id.tv_income, R.id.tv_upto_type}) {
            parent.findViewById(id).setOnClickListener(this);
        }
        //初始化操作按钮点击事件
        initOperateListener();
        initTitleBar();
    }

    private void bindOperateProduct() {
        operateView.setProduct(product);
    }

    /**
     * 刷新快速交易状态
     */
    private void updateQuickTradeState() {
        // A saved order setting for this fund type, user and product code means quick trade is on.
        FuturesPayOrderData lightSetting = AppPreferences.getInstance().getOrderSetting(
                product.getFundType(),
                UserSession.getInstance().getUserId(),
                product.getProductCode());
        boolean enable = lightSetting != null;
        // The view and icon change only when the state flips, so resuming with the same setting
        // does nothing here.
        if (enable != quickTradeEnabled) {
            quickTradeEnabled = enable;
            operateView.setQuickTradeEnable(lightSetting);
            refreshFavoriteIcon();
        }
    }


    private void initChartWidget(View parent) {
        chartWidget = (ChartSelectWidget) parent.findViewById(R.id.widget_charts);
        initTrendView();
        initKLineView();
        onChartsReady();
        chartWidget.getChartSwitchView().setOnChartSelectListener(new ChartSwitchView.OnChartSelectListener() {
            private int lastTimeIndex = -1;

            @Override
            public void onChartSelected(int index) {
                // Chart index 2 is ignored here. The K-line chart is loaded through onTimeSelected
                // instead, which always asks for chart mode 2.
                if (index == 2) {
                    return;
                }
                // Resetting lastTimeIndex lets the same period be picked again after a chart
                // switch and still reload.
                lastTimeIndex = -1;
                if (index != chartWidget.getCurrentChartIndex()) {
                    chartWidget.setTimeTip("");
                    resetChartState(true);
                    onChartSwitched(index);
                }
            }

            @Override
            public void onTimeSelected(int timeIndex) {
                // Picking the period already shown does nothing. A new period drops the latest
                // candle and the indicator, resets paging, loads that period's K-lines from page
                // 0, fetches the latest candle and resets the refresh interval.
                if (timeIndex != lastTimeIndex) {
                    kLineView.setLatestModel(null);
                    chartWidget.hideIndicator();
                    chartWidget.setChartView(kLineView);
                    chartWidget.setTimeTip("");
                    resetChartState(true);
                    requestKLineData(buildChartUrl(pageIndex, 2, timeIndex));
                    loadLatestKLine(ChartDataHelper.getKLineType(timeIndex));
                    updateRefreshInterval(timeIndex);
                    lastTimeIndex = timeIndex;
                }


            }

            @Override
            public void onTimeMenuShown() {
                // The time label is hidden while the period menu is open; resetChartState shows it
                // again.
                chartWidget.setTimeTip("");
                chartWidget.setTimeTipVisible(false);
            }
        });
        // 首次料图显示为分时图
        chartWidget.setChartView(trendView);
    }


    /**
     * 图形模式转换
     *
     * @param chartIndex 1-分时 2-K线
     */
    private void onChartSwitched(int chartIndex) {
        // firstLoad makes the next request clear the chosen view and show its loading text.
        firstLoad = true;
        switch (chartIndex) {
            case 1:
                chartWidget.setChartView(trendView);
                // The trend chart always loads with time index 0.
                requestTrendData(buildChartUrl(pageIndex, chartIndex, 0));
                break;

            case 2:
                chartWidget.setChartView(kLineView);
                requestKLineData(buildChartUrl(pageIndex, chartIndex, chartWidget.getChartSwitchView().getSelectedTimeIndex(chartIndex)));
                break;
        }
    }


    /**
     * 更新数据定时刷新的间隔
     *
     * @param timeIndex K线周期索引
     */
    private void updateRefreshInterval(int timeIndex) {
        // Sets firstLoad, then picks the interval by period index. For example, index 2 gives 1000
        // * 60 * 15 = 900000 ms. An index outside 0 to 4 keeps the old interval.
        firstLoad = true;
        switch (timeIndex) {
            case 0:
                refreshInterval = 1000 * 60;
                break;
            case 1:
                refreshInterval = 1000 * 60 * 5;
                break;
            case 2:
                refreshInterval = 1000 * 60 * 15;
                break;
            case 3:
                refreshInterval = 1000 * 60 * 30;
                break;
            case 4:
                refreshInterval = 1000 * 60 * 60;
                break;
        }
        // The handler gets the interval as both delay and period, so after a period change the
        // first tick comes one interval later.
        scheduleRefresh(refreshHandler, refreshInterval, refreshInterval);
    }


    private void resetChartState(boolean clearTimeTip) {
        // Must run before a fresh load: a leftover pageIndex or buffer would start K-line paging
        // midway or prepend old pages.
        pageIndex = 0;
        kLinePage = pageIndex;
        trendPage = pageIndex;
        pageBuffer = new StringBuilder();
        // The time label is always made visible again; its text is cleared only when asked.
        chartWidget.setTimeTipVisible(true);
        if (clearTimeTip) {
            chartWidget.setTimeTip("");
        }
    }

    private String buildChartUrl(int page, int chartMode, int timeIndex) {
        return ChartDataHelper.buildUrl(page, product.getProductCode(), chartMode, timeIndex);
    }

    private void onChartsReady() {

    }

    private void initTrendView() {
        trendView = new TrendView(getActivity());
        trendView.initStyle();
        trendView.setDecimals(product.getPriceScale());
        trendView.setDayPoints(product.getDayPoints());
        // On trend gestures, scaling or dragging moves the time label. A drag of at least 200 to
        // the right with the leftmost visible index at 20 or lower fetches older data, once per
        // gesture.
        trendView.setOnChartGestureListener(new ChartDataHelper.ChartGestureListener() {
            @Override
            public void onChartScale(MotionEvent me, float dX, float dY) {
                updateTimeTip();
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
                updateTimeTip();
                if (!loadingMore && dX >= 200 && trendView.getLowestVisibleXIndex() <= 20) {
                    loadMoreTrendData();
                }
            }


            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                // Clearing loadingMore at the end of the gesture allows the next drag to load
                // again.
                loadingMore = false;
            }
        });
    }

    /**
     * 获取更早的分时数据
     */
    private void loadMoreTrendData() {
        // The flag blocks further loads until the gesture ends.
        loadingMore = true;
        trendPage++;
        HttpQueue.add(new ChartRequest(
                buildChartUrl(trendPage, chartWidget.getCurrentChartIndex(), 0),
                new ApiRequest.ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty body ends the call without changing the chart.
                        if (TextUtils.isEmpty(response)) return;
                        List<TrendViewModel> tempList = ChartDataHelper.parseTrendModels(response);
                        int lastCount = tempList.size();
                        // Older points go in front of the current list. Labels and entries are
                        // then rebuilt for the whole list and put into the existing data set.
                        trendModels.addAll(0, tempList);
                        ArrayList<String> xLabel = new ArrayList<>();
                        ArrayList<Entry> data = new ArrayList<>();
                        ChartDataHelper.fillTrendEntries(xLabel, data, trendModels);
                        Logger.e("data size = " + trendModels.size());
                        ChartLineData lineData = trendView.getLineData();
                        LineDataSet set = (LineDataSet) lineData.getDataSetByIndex(0);
                        lineData.setXValues(xLabel);
                        set.c(data);
                        trendView.setData(lineData);
                        // Scrolls so the view stays on the data that was already shown. For
                        // example, 120 new points before 240 old ones give 120 / 360, one third.
                        trendView.moveToRatio((float) lastCount / xLabel.size());
                    }
                }, new ErrorListener(false) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }), getRequestTag());
    }

    /**
     * 加载更多K线数据
     */
    private void loadMoreKLineData() {
        loadingMore = true;
        // The page advances before the request, so a failed request still leaves the counter
        // advanced.
        kLinePage++;
        HttpQueue.add(new ChartRequest(
                ChartDataHelper.buildUrl(kLinePage, product.getProductCode(), chartWidget.getCurrentChartIndex(), chartWidget.getCurrentTimeIndex()),
                new ApiRequest.ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only a null body is skipped; the parsed candles are put in front, as in
                        // the trend chart.
                        if (response == null) return;
                        ArrayList<CandleEntry> entries = new ArrayList<>();
                        ArrayList<String> xLabels = new ArrayList<>();
                        List<KLineModel> tempList = ChartDataHelper.parseKLineModels(response);
                        kLineModels.addAll(0, tempList);
                        int lastCount = tempList.size();
                        Logger.e("data size = " + kLineModels.size());
                        ChartDataHelper.fillKLineEntries(xLabels, entries, kLineModels, !useFullDateFormat());
                        kLineView.setData(xLabels, entries, getQuotaTimestampValue());
                        // Same ratio as for the trend chart: new candles over the total after the
                        // prepend.
                        kLineView.moveToRatio((float) lastCount / kLineModels.size());
                    }
                }, new ErrorListener(false) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }), getRequestTag());
    }

    private void initKLineView() {
        kLineView = new KLineView(getActivity());
        kLineView.initStyle();
        kLineView.setDecimals(product.getPriceScale());
        kLineView.setOnChartValueSelectedListener(new ChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Entry lastSelected, int dataSetIndex, ChartHighlight h) {
                // The indicator goes on the left when the selected candle is past the middle of
                // the visible range. For example, start 40 and end 100 give a half-width of 30;
                // index 75 is 35 from the start, so the indicator shows on the left. e is passed
                // as the previous candle and lastSelected as the selected one.
                int selectedIndex = lastSelected.getXIndex();
                int start = kLineView.getLowestVisibleXIndex();
                int end = kLineView.getHighestVisibleXIndex();
                // 选中点在右半区时指示层显示在左侧
                boolean left = selectedIndex - start > (end - start) / 2;
                updateSelectionInfo((KLineModel) e, (KLineModel) lastSelected, left);
                selectedKLine = (KLineModel) lastSelected;
                if (quotaData != null) {
                    if (kLineView != null && selectedKLine != null) {
                        // Only the last candle takes the live quote timestamp; older candles keep
                        // their own.
                        if (selectedKLine.getXIndex() == kLineView.getYValCount() - 1) {
                            selectedKLine.setTimeStamp(quotaData.getTimeStamp());
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected() {
                chartWidget.hideIndicator();
                selectedKLine = null;
            }
        });

        kLineView.setOnChartGestureListener(new ChartDataHelper.ChartGestureListener() {
            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                super.onChartGestureEnd(me, lastPerformedGesture);
                loadingMore = false;
            }

            @Override
            public void onChartScale(MotionEvent me, float dX, float dY) {
                updateTimeTip();
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
                updateTimeTip();
                if (useFullDateFormat()) {
                    // K-line load-more runs only outside the day period, only when the leftmost
                    // candle (index 0) is visible, and only for a drag of at least 200 to the
                    // right.
                    if (!loadingMore && dX >= 200 && kLineView.getLowestVisibleXIndex() == 0) {
                        loadMoreKLineData();
                    }
                }
            }
        });
    }

    /**
     * 更新选中位置信息
     *
     * @param previousModel 前一根K线数据
     * @param selectedModel 当前选中的K线数据
     * @param left          指示层渲染的位置:左or右
     */
    private void updateSelectionInfo(KLineModel previousModel, KLineModel selectedModel, boolean left) {
        // A null selection leaves the indicator as it is.
        if (selectedModel != null) {
            TextView textTime, textPrice;
            if (left) {
                chartWidget.showIndicator(ChartSelectWidget.Direction.LEFT);
                textTime = chartWidget.getFBTimeLeft();
                textPrice = chartWidget.getFBPriceLeft();
            } else {
                chartWidget.showIndicator(ChartSelectWidget.Direction.RIGHT);
                textTime = chartWidget.getFBTimeRight();
                textPrice = chartWidget.getFBPriceRight();
            }
            // The time text uses the same full-date flag as the labels. The price text compares
            // the selected candle with the previous one at the product's price scale.
            textTime.setText(ChartDataHelper.formatTimeText(getActivity(), selectedModel, useFullDateFormat()));
            textPrice.setText(ChartDataHelper.formatPriceText(getActivity(), previousModel, selectedModel, product.getPriceScale()));
        }
    }

    public void openAccountActivation() {
        AccountActivator.openActivation(getActivity());
    }

    private boolean hasOrderSetting() {
        // Always false without a product.
        return product != null ? AppPreferences.getInstance().hasOrderSetting(product.getFundType(), UserSession.getInstance().getUserId(), product.getProductCode()) : false;
    }


    /**
     * 订阅行情推送
     */
    private void startQuotaIfVisible() {
        // Money fund products subscribe by the base class's page-shown check, the others by the
        // visible flag.
        if (isMoneyFund()) {
            if (isPageShown()) {
                subscribeQuota();
            }
        } else {
            if (visible) {
                subscribeQuota();
            }
        }
    }

    /**
     * 取消行情推送
     */
    private void stopQuotaIfVisible() {
        // Mirrors startQuotaIfVisible, so a pause cancels what a resume started.
        if (isMoneyFund()) {
            if (isPageShown()) {
                unsubscribeQuota();
            }
        } else {
            if (visible) {
                unsubscribeQuota();
            }
        }
    }

    private void subscribeQuota() {
        // Subscribes by product code with quotaListener; onReconnect repeats this.
        QuotaSubscriber.getInstance().subscribe(quotaListener, product.getProductCode());
    }

    private void unsubscribeQuota() {
        QuotaSubscriber.getInstance().unsubscribe(product.getProductCode());
    }

    @Override
    protected boolean isMoneyFund() {
        return product.isMoneyFund();
    }

    /**
     * Quote listener. Each quote is parsed and kept only if its product name field equals this
     * product's code. The floating price moves only when the price has changed, and lastPrice
     * starts at -1 so the first real quote counts as a change. When the indicator sits on the last
     * candle, its price and time texts are rewritten on both sides. Quote texts update on every
     * quote, and position profit at most once per 200 ms.
     */
    private QuotaSubscriber.QuotaListener quotaListener = new QuotaSubscriber.QuotaListener() {
        private double lastPrice = -1;
        private long lastRefreshTime = System.currentTimeMillis();

        @Override
        public void onQuota(String content) {
            if (content != null) {
                FuturesQuotaData data = SocketConfig.getQuotaData(content);
                if (data != null) {
                    if (!data.getProductName().equals(product.getProductCode())) {
                        return;
                    }
                    quotaData = data;
                    if (chartWidget.isTrendShown() && trendView != null) {
                        if (lastPrice != quotaData.getLastPrice()) {
                            trendView.setFloatingPrice((float) quotaData.getLastPrice(), quotaData.getTimeStampValue());
                        }
                    } else if (chartWidget.isKLineShown()) {
                        if (kLineView != null) {
                            if (lastPrice != quotaData.getLastPrice()) {
                                kLineView.setFloatingPrice((float) quotaData.getLastPrice());
                                /**如果选中位置是最新K线模型,则实时更新给相关界面*/
                                if (chartWidget.isIndicatorShown() && selectedKLine != null) {
                                    // The price text needs the candle before the last one, so a
                                    // chart with a single candle is skipped.
                                    if (selectedKLine.getXIndex() == (kLineView.getYValCount() - 1)) {
                                        int lastIndex = selectedKLine.getXIndex() - 1;
                                        if (lastIndex >= 0) {
                                            CharSequence price = ChartDataHelper.formatPriceText(
                                                    getActivity(),
                                                    kLineView.getKLineModel(lastIndex),
                                                    selectedKLine,
                                                    product.getPriceScale());
                                            chartWidget.getFBPriceLeft().setText(price);
                                            chartWidget.getFBPriceRight().setText(price);

                                            selectedKLine.setTimeStamp(quotaData.getTimeStamp());
                                            String time = ChartDataHelper.formatTimeText(getActivity(), selectedKLine, useFullDateFormat());

                                            chartWidget.getFBTimeLeft().setText(time);
                                            chartWidget.getFBTimeRight().setText(time);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Stored after both branches, so a quote that arrives while neither chart is
                    // shown still sets the compare value.
                    lastPrice = quotaData.getLastPrice();

                    updateQuotaViews();
                    // For example, with quotes 50, 150 and 250 ms after the last refresh, only the
                    // 250 ms one recomputes profit and restarts the window.
                    if (System.currentTimeMillis() - lastRefreshTime > 200L) {
                        refreshPositionProfit();
                        lastRefreshTime = System.currentTimeMillis();
                    }
                }
            }
        }


        @Override
        public void onNotice(String content) {
            // A refresh notice from the socket reloads the position list.
            if (SocketConfig.isRefresh(content)) {
                loadPositionList();
            }
        }

        @Override
        public void onReconnect() {
            subscribeQuota();
        }
    };

    private void loadPositionList() {
        // Logged-out users send no request and keep whatever list is shown.
        if (isLoggedIn()) {
            new RequestBuilder()
                    .url(ApiPaths.getUrl("/lt-interface/api/order/findSinglePositionList"))
                    .param("token", UserSession.getInstance().getToken())
                    .param("fundType", product.getFundType())
                    .param("productCode", product.getProductCode())
                    .type(new TypeToken<ListResponse<PositionOrder>>() {
                    }.getType())
                    .listener(new ApiRequest.ResponseListener<ListResponse<PositionOrder>>() {
                        @Override
                        public void onResponse(ListResponse<PositionOrder> response) {
                            // A failed response leaves the old positions on screen.
                            if (!response.isSuccess()) return;
                            QuotationMainFragment.this.positions = (ArrayList<PositionOrder>) response.getData();
                            orderAdapter.setData(positions);
                            if (ListUtils.isNotEmpty(positions)) {
                                assetTipText.setVisibility(View.VISIBLE);
                                if (quotaData != null) {
                                    // Profit is computed at once if a quote is already known;
                                    // otherwise the next quote does it.
                                    refreshPositionProfit();
                                }
                            } else {
                                assetTipText.setVisibility(View.GONE);
                            }
                        }
                    })
                    .errorListener(new ErrorListener())
                    .build()
                    .send(getRequestTag());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        // A fresh id on each resume; a quick order submitted later uses it as its external id.
        requestTimestamp = currentTimestamp();
        updateQuickTradeState();
        startQuotaIfVisible();
        // for more recent positions, try to load them
        loadPositionList();
        // score fund pages need a login, close this page otherwise
        popIfScoreUnavailable();
        // refresh chart data by interval
        scheduleRefresh(refreshHandler, 0, refreshInterval);
        // create request to query market status
        startPolling();
    }

    private void popIfScoreUnavailable() {
        // Score fund pages close when the user is not logged in.
        if (product.isScoreFund()) {
            if (!isLoggedIn()) {
                getFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The subscription is cancelled before visible is cleared, because stopQuotaIfVisible
        // checks that flag for products that are not money funds.
        stopQuotaIfVisible();
        visible = false;
        cancelRequests();
        stopPolling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        quotaListener = null;
        refreshHandler = null;
        unregisterState(100);
    }


    /**
     * 初始化操作点击监听
     */
    private void initOperateListener() {
        operateView.setOnViewClickListener(new QuotationOperateView.OnViewClickListener() {
            @Override
            public void onSettingClick() {
                // Settings, buy and sell all pass checkTradeAvailable first. Buy and sell then
                // query market status before an order is placed.
                if (checkTradeAvailable()) {
                    openOrderSetting();
                }
            }

            @Override
            public void onBuyClick(boolean isMultiple) {
                if (checkTradeAvailable()) {
                    setBuyMode(true);
                }
            }

            @Override
            public void onSellClick(boolean isMultiple) {
                if (checkTradeAvailable()) {
                    setBuyMode(false);
                }
            }
        });
    }

    /**
     * 检查当前账户和产品是否可以交易
     */
    private boolean checkTradeAvailable() {
        // A money fund needs an activated account; without one the activation dialog shows. A
        // product that is off sale shows a failure tip. Both cases return false.
        if (isTradeAllowed()) {
            if (!product.isProductOnSale()) {
                showSubmitFailedTip(R.string.product_not_sale);
                return false;
            }
            return true;
        } else {
            showAccountDialog();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                LoginActivity.start(getActivity());
                break;
            case R.id.btn_register:
                RegisterActivity.start(getActivity(), null);
                break;
            case R.id.rl_account_fund:
            case R.id.lr_holding_live:
            case R.id.tv_income:
                // These views only prompt login for logged-out users; for logged-in users a tap
                // does nothing here.
                if (!isLoggedIn()) {
                    promptLogin();
                }
                break;
            case R.id.tv_upto_type:
                WebActivity.openMoneyIn(getActivity());
                break;
            default:
                if (!isLoggedIn()) {
                    promptLogin();
                }
                break;
        }
    }

    private void promptLogin() {
        if (getActivity() != null) {
            showLoginDialog(getActivity());
        }
    }

    private boolean isTradeAllowed() {
        // True for an activated account, and always true for products that are not money funds.
        return UserSession.getInstance().isAccountActivated() || !product.isMoneyFund();
    }

    protected void showAccountDialog() {
        if (getActivity() != null) {
            showActivateDialog(getActivity());
        }
    }

    public void showLoginDialog(final Activity activity) {
        // The login prompt is built as cancelable. Confirming opens login; the other button only
        // closes it.
        new SimpleAlertDialog.Builder(activity)
                .setMessage(R.string.not_login_tip)
                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openLogin(activity);
                    }
                })
                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .create().show();
    }

    public void showActivateDialog(final Activity activity) {
        // The message depends on the fund type. This dialog is built with setCancelable(false), so
        // the user has to pick one of its buttons.
        final int tipRes = product.isMoneyFund() ? R.string.please_active_firm_offer_account :
                R.string.please_active_score_account;
        new SimpleAlertDialog.Builder(activity)
                .setMessage(tipRes)
                .setPositiveButton(R.string.active, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openAccountActivation();
                    }
                })
                .setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    /**
     * Opens the login page.
     *
     * @param activity the activity to start from
     */
    protected void openLogin(Activity activity) {
        LoginActivity.start(activity);
    }

    private void openOrderSetting() {
        OrderLightSettingActivity.start(this, product);
    }

    /**
     * @param isBuy 是否做多or做空
     */
    private void setBuyMode(boolean isBuy) {
        buyMode = isBuy;
        // The market status query decides what happens next; see placeOrder.
        loadMarketStatus();
    }

    /**
     * 查询当前时间交易状态
     */
    private void loadMarketStatus() {
        // The loading view is hidden on both the success and the error path.
        showLoading();
        new RequestBuilder()
                .url(ApiPaths.getUrl("/lt-interface/api/product/queryStatusAndTimePeriod"))
                .param("productCode", product.getProductCode())
                .type(new TypeToken<Response<ProductMarketStatus>>() {
                }.getType())
                .listener(new ApiRequest.ResponseListener<Response<ProductMarketStatus>>() {
                    @Override
                    public void onResponse(Response<ProductMarketStatus> response) {
                        hideLoading();
                        if (response.isSuccess()) {
                            marketStatus = response.getData();
                            // Only a successful response reaches placeOrder; otherwise its message
                            // is shown.
                            placeOrder();
                        } else {
                            ToastUtils.show(response.getMsg());
                        }
                    }
                }).errorListener(new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                hideLoading();
            }
        }).build().send(getRequestTag());
    }

    /**
     * With a saved order setting the order is submitted directly. Otherwise the order page opens
     * with TRADE_LONG for buy or TRADE_SHORT for sell. A null market status does nothing.
     */
    protected void placeOrder() {
        if (marketStatus != null) {
            if (hasOrderSetting()) {
                submitQuickOrder();
            } else {
                OrderPlaceActivity.start(getActivity(), product, marketStatus, buyMode ? PositionOrder.TRADE_LONG : PositionOrder.TRADE_SHORT);
            }
        }
    }


    private void submitQuickOrder() {
        if (marketStatus != null) {
            // A status that asks for a dialog only shows a toast, and nothing is sent.
            if (marketStatus.shouldShowDialog()) {
                ToastUtils.show(R.string.can_not_trade_now);
                return;
            }
        }

        String userId = UserSession.getInstance().getUserId();
        // The saved setting is read again here; without one, the order settings page opens
        // instead.
        FuturesPayOrderData payOrderData = AppPreferences.getInstance().getOrderSetting(product.getFundType(), userId, product.getProductCode());
        if (hasOrderSetting()) {
            // With coupons on, the coupon list loads first and the order is sent from its
            // callback.
            if (payOrderData.isUseCoupon()) {
                loadCouponsThenSubmit(payOrderData);
            } else {
                submitOrder(requestTimestamp, payOrderData, null);
            }
        } else {
            openOrderSetting();
        }
    }

    /**
     * 提交订单之前,先请求优惠卷查询
     *
     * @param payOrderData 已配置选项数据
     */
    private void loadCouponsThenSubmit(final FuturesPayOrderData payOrderData) {
        if (product != null) {
            // Both success and failure submit the order. A failure tells the user that no coupon
            // was used and sends null coupons.
            new CouponRequest(product.getId()).load(new CouponCallback() {
                @Override
                public void onSuccess(Object o) {
                    onCouponsLoaded((Response) o);
                }

                @Override
                public void onStart(Request request) {
                    showLoading();
                }

                public void onCouponsLoaded(Response<List<Coupon>> response) {
                    submitOrder(requestTimestamp, payOrderData, response.getData());
                }

                @Override
                public void onFailure(VolleyError error) {
                    ToastUtils.show("本次下单未使用优惠券");
                    submitOrder(requestTimestamp, payOrderData, null);
                }
            });
        }
    }

    /**
     * 提交下单
     *
     * @param requestTimestamp 一次订单申请唯一id
     * @param payOrderData     下单配置项
     * @param coupons          用户优惠券
     */
    private void submitOrder(String requestTimestamp, FuturesPayOrderData payOrderData, List<Coupon> coupons) {
        // The buy price is ask1 for a buy and bid1 for a sell, or null without a quote. The order
        // time is set only when a quote exists.
        payOrderData.setUserBuyPrice(getUserBuyPrice());
        if (quotaData != null) {
            payOrderData.setOrderTime(quotaData.getTimeStamp());
        }
        payOrderData.setFundType(product.getFundType());
        payOrderData.setExternalId(requestTimestamp);
        payOrderData.setTradeType(buyMode ? PositionOrder.TRADE_LONG : PositionOrder.TRADE_SHORT);
        // Coupons are set only when the setting asks for them, and the list may be null after a
        // coupon failure.
        if (payOrderData.isUseCoupon()) {
            payOrderData.setCouponIds(coupons);
        }
        new OrderEditRequest(UserSession.getInstance().getToken(), payOrderData).submit(new OrderEditRequest.OrderSubmitCallback() {
            @Override
            public void onStart(Request<Response<Object>> request) {
                showLoading();
            }

            @Override
            public void onResponse(Response<Object> response) {
                hideLoading();
                // A new id after every server response gives the next quick order its own external
                // id; onError does not renew it.
                QuotationMainFragment.this.requestTimestamp = currentTimestamp();
                if (response.isSuccess()) {
                    showSubmitSuccess();
                } else if (OrderEditRequest.isBalanceNotEnough(response.getCode())) {
                    if (product.isMoneyFund()) {
                        showRechargeDialog(response.getMsg());
                    } else {
                        showScoreNotEnough();
                    }
                } else {
                    showErrorMessage(response.getMsg());
                }
            }

            @Override
            public void onError(VolleyError error) {
                hideLoading();
                showSubmitFailed();
            }
        }, 2);
    }

    private void showScoreNotEnough() {
        showSubmitFailedTip(R.string.score_not_enough);
    }

    private void showRechargeDialog(String message) {
        showConfirmDialog(message, R.string.recharge, R.string.negative, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (getActivity() != null) {
                    WebActivity.openMoneyIn(getActivity());
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, true);
    }

    private void showSubmitFailed() {
        // The failure dialog is built as not cancelable, and both of its buttons only close it.
        showErrorDialog(getResources().getString(R.string.submit_failed));
    }

    private void showErrorDialog(String content) {
        new SimpleAlertDialog.Builder(getActivity())
                .setMessage(content)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.back_to_hall, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    private void showSubmitSuccess() {
        ToastUtils.showResult("申报成功");
    }

    private Double getUserBuyPrice() {
        // Picks ask1 or bid1 by buyMode, or returns null while no quote has arrived.
        return quotaData != null ? (buyMode ? quotaData.getAskPrice1() : quotaData.getBidPrice1()) : null;
    }

    private void updateQuotaViews() {
        // Returns early before the view exists or when there is no quote.
        if (quotaData == null || getView() == null) {
            return;
        }
        if (product == null) {
            return;
        }
        operateView.updateQuota(quotaData);

        // The quote figures use getDecimalPlaces, while the charts use getPriceScale.
        int decimals = product.getDecimalPlaces();

        // update open and close price
        String openText = "今开 " + NumberFormatter.format(quotaData.getOpenPrice(), decimals);
        String closeText = "昨收 " + NumberFormatter.format(quotaData.getPreClosePrice(), decimals);
        int color = ContextCompat.getColor(getContext(), R.color.gray_main1);
        String labelTag = "涨幅 ";
        double changeValue = quotaData.getPriceChange();
        String sign = "+";

        // Rising shows red with the rise label and "+". Falling shows green with the fall label
        // and no added sign, since the negative value carries its own. Zero shows gray with the
        // rise label and "+".
        if (changeValue > 0) {
            color = ContextCompat.getColor(getContext(), R.color.red_main1);
        } else if (changeValue < 0) {
            labelTag = "跌幅 ";
            color = ContextCompat.getColor(getContext(), R.color.green_main1);
            sign = "";
        }

        // The amount and the percent get the same sign and color.
        String number = sign + NumberFormatter.format(changeValue, decimals);
        CharSequence change = SpanUtil.colorText("涨跌 ", number, color);
        number = sign + NumberFormatter.formatPercent(quotaData.getPriceChangePercent());
        CharSequence changeRate = SpanUtil.colorText(labelTag, number, color);


        openPriceText.setText(openText);
        closePriceText.setText(closeText);
        changeText.setText(change);
        changeRateText.setText(changeRate);

    }

    /**
     * 刷新持仓盈亏
     */
    private void refreshPositionProfit() {
        // Updates the move price of each position in place, then redraws the list.
        if (!ListUtils.isEmpty(positions)) {
            PositionOrder.updateMovePrice(positions, quotaData);
            orderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 自选/删除自选
     */
    private void toggleFavorite() {
        // On success the flag flips, the cached list is updated and the icon refreshes.
        new RequestBuilder()
                .url(ApiPaths.getUrl(isFavorite ? "/lt-interface/api/user/deleteAttention" : "/lt-interface/api/user/addAttention"))
                .param("productCode", product.getProductCode())
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<Response>() {
                }.getType())
                .listener(new ApiRequest.ResponseListener<Response>() {
                    @Override
                    public void onResponse(Response response) {
                        if (response.isSuccess()) {
                            // The toast reads isFavorite before it flips, so it reports the action
                            // just done.
                            ToastUtils.show(product.getProductName() + "【" + product.getProductCode() + "】"
                                    + (isFavorite ? "已删除自选" : "已添加自选"));
                            isFavorite = !isFavorite;
                            // Every entry with this code is removed, then one is added back for a
                            // new favorite, so the list holds at most one entry for this product.
                            products = products != null ? products : new ArrayList<Product>();
                            for (Iterator<Product> it = products.iterator(); it.hasNext(); ) {
                                if (it.next().getProductCode().equals(product.getProductCode())) {
                                    it.remove();
                                }
                            }
                            if (isFavorite) {
                                products.add(product);
                            }
                            // Writing the cache keeps the list under the same key that onCreate
                            // reads.
                            JsonCache.getInstance().put("product_cache_cash", products);
                            refreshFavoriteIcon();
                        } else {
                            ToastUtils.show(response.getMsg());
                        }
                    }
                }).errorListener(new ErrorListener(false)).build().send();
    }

    /**
     * Linear search by product code; false when the list is null.
     */
    public boolean isProductListed(String productCode) {
        Logger.e("________________>" + productCode);
        if (products != null) {
            for (int i = 0; i < products.size(); i++) {
                if (products.get(i).getProductCode().equals(productCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String currentTimestamp() {
        // Milliseconds since the epoch as text, used as the order's external id.
        return Long.toString(System.currentTimeMillis());
    }

    /**
     * 请求最新K线数据
     *
     * @param type K线周期
     */
    private void loadLatestKLine(String type) {
        new RequestBuilder()
                .url(ApiPaths.getUrl("/lt-interface/api/product/getKLine"))
                .param("productCode", product.getProductCode())
                .param("type", type)
                .type(new TypeToken<Response<KLineModel>>() {
                }.getType())
                .listener(new ApiRequest.ResponseListener<Response<KLineModel>>() {
                    @Override
                    public void onResponse(Response<KLineModel> response) {
                        // Responses that arrive after the fragment is detached are ignored.
                        if (!isAdded()) return;
                        // The latest candle is applied only while the K-line chart is still shown;
                        // any other outcome clears it.
                        if (response.isSuccess() && response.hasData() && chartWidget.isKLineShown() && kLineView != null) {
                            KLineModel latestModel = response.getData();
                            try {
                                // The candle gets the current time; a NumberFormatException there
                                // is printed and the candle is still used.
                                latestModel.setTimeStamp(DateFormatUtils.getCurrentTime());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            kLineView.setLatestModel(latestModel, getQuotaTimestampValue());
                        } else {
                            kLineView.setLatestModel(null);
                        }
                    }
                }).errorListener(new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                kLineView.setLatestModel(null);
            }
        }).build().send(getRequestTag());
    }

    private Long getQuotaTimestampValue() {
        // Null until the first quote arrives.
        return quotaData != null ? quotaData.getTimeStampValue() : null;
    }

    @Override
    public void onStopProfitClick(PositionOrder order) {
        PositionEditActivity.start(getContext(), order, product, 0);

    }

    @Override
    public void onStopLossClick(PositionOrder order) {
        PositionEditActivity.start(getContext(), order, product, 1);
    }

    @Override
    public void onCloseClick(PositionOrder order) {
        // A closed market shows a toast and sends nothing.
        if (!order.isMarketOpen()) {
            ToastUtils.show(R.string.can_not_trade_now);
            return;
        }
        showLoading();
        PositionCloseRequest closeRequest = new PositionCloseRequest();
        closeRequest.setCallback(new PositionCloseRequest.PositionCloseCallback() {
            @Override
            public void onResponse(Response response) {
                hideLoading();
                // Both outcomes show the server message; only success reloads the positions.
                if (response.isSuccess()) {
                    ToastUtils.showResult(response.getMsg());
                    loadPositionList();
                } else {
                    ToastUtils.showResult(response.getMsg());
                }
            }

            @Override
            public void onFailure() {
                hideLoading();
            }
        });
        // The close request carries the order id, the fund type, the order's sale price and
        // quotation time, and the current time as trade time.
        closeRequest.setOrderId(order.getOrderId());
        closeRequest.setFundType(product.getFundType());
        closeRequest.setSalePrice(order.getSalePrice());
        closeRequest.setTradeTime(DateFormatUtils.getCurrentTime());
        closeRequest.setQuotationTime(order.getQuotationTime());
        closeRequest.send();
    }

    private void startPolling() {
        // First tick after 10 s, then one every 10 s. Each tick queries the market status; the
        // tick value is not used in the request.
        Observable.interval(
                TimeUnit.SECONDS.toMillis(10),
                TimeUnit.SECONDS.toMillis(10), TimeUnit.MILLISECONDS)
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onNext(@NonNull Long tick) {
                        queryMarketStatus(tick);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Kept so that stopPolling can dispose the interval.
                        pollingDisposable = d;
                    }

                    public void queryMarketStatus(@NonNull Long tick) {
                        new RequestBuilder()
                                .url(ApiPaths.getUrl("/lt-interface/api/product/queryStatusAndTimePeriod"))
                                .param("productCode", product.getProductCode())
                                .type(new TypeToken<Response<ProductMarketStatus>>() {
                                }.getType())
                                .listener(new ApiRequest.ResponseListener<Response<ProductMarketStatus>>() {
                                    @Override
                                    public void onResponse(Response<ProductMarketStatus> response) {
                                        hideLoading();
                                        if (response.isSuccess() && response.hasData() && product != null) {
                                            marketStatus = response.getData();
                                            // Writes the status into the product; the operate view
                                            // then follows the product's market-open flag.
                                            product.setMarketStatus(marketStatus.getStatus());
                                            operateView.setMarketOpen(product.isMarketOpen());
                                        }
                                    }
                                }).errorListener(new ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                super.onErrorResponse(error);
                            }
                        }).build().send(getRequestTag());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        //这个completed则不会被触发了
                    }
                });
    }

    private void stopPolling() {
        // A null or already disposed handle is left alone, so calling this again does nothing.
        if (pollingDisposable != null && !pollingDisposable.isDisposed()) {
            pollingDisposable.dispose();
        }
    }
}
