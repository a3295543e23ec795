/*
 * Feeds a ListView with product rows plus null entries, which getItemViewType maps to a separate
 * header layout. Data arrives through the list constructor or setItems, and insertCategoryHeaders
 * rebuilds items so that a non-empty list starts with a header. bindRow fills each product row.
 * When the item has no cached quotation, loadQuotation requests one, and updateRowQuotation writes
 * the reply only into a row that is still on screen. bindQuotation keeps the last price for each
 * row position in SharedPrefsUtils and flashes the row background when a new price differs from
 * it.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.gzqh.tzlc.R;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductQuotation;
import com.talrivex.magnifier.model.newmodel.local.ProductListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductListAdapter2 extends BaseAdapter{

    /**
     * View type ids. ListView uses them to index its recycle bins, so each must stay below
     * getViewTypeCount, which returns 2.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Number of product type ids, 1 through this value, that groupByProductType walks.
     * insertCategoryHeaders does not read it.
     */
    private int productTypeCount;

    /**
     * Maps a header's index in items to the category name for that header.
     */
    private Map<Integer, String> categoryNames = new HashMap<Integer, String>();

    /**
     * Rows as the ListView sees them: the index equals the list position, and a null entry is a
     * header.
     */
    private List<ProductListItem> items;

    private LayoutInflater inflater;

    private Context context;

    public ProductListAdapter2(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = new ArrayList<ProductListItem>();
    }

    /**
     * The given list is not modified; items becomes a new list with a leading null header (none when empty).
     */
    public ProductListAdapter2(List<ProductListItem> items, int productTypeCount, Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.productTypeCount = productTypeCount;
        this.items = items;
        insertCategoryHeaders();
    }

    /**
     * Headers are rebuilt before notifying, so getCount and getView already see the new layout.
     * Saved prices in SharedPrefsUtils are keyed by position, so after a reorder a row compares
     * its price with whatever product held that position before.
     */
    public void setItems(List<ProductListItem> items, int productTypeCount){
        this.items = items;
        this.productTypeCount = productTypeCount;
        insertCategoryHeaders();
        notifyDataSetChanged();
    }

    /**将产品列表按照股票类型分组
     * result: [null, baba, byd, null, l, mlec]*/
    private void groupByProductType(){
        List<ProductListItem> tempList;
        List<ProductListItem> result = new ArrayList<ProductListItem>();
        // One pass runs for each type id m + 1. Each pass scans all items, keeps the matching ones
        // in order and appends a header followed by that group, even when the group is empty.
        // Example: items a, b, c with types [1, 2, 1] and productTypeCount 2 give [null, a, c,
        // null, b], with headers at 0 and 3.
        for (int m = 0; m < productTypeCount; m++) {
            tempList = new ArrayList<ProductListItem>();
            String temp = null;
            for (int n = 0; n < items.size(); n++) {
                Product product = items.get(n).getProduct();
                // Items whose type id lies outside 1..productTypeCount match no pass and are left
                // out of the result.
                if(product.getProductTypeId() == (m + 1)){
                    if(temp == null){
                        temp = product.getCategoryName();
                    }
                    tempList.add(items.get(n));
                }
            }

            if(m == 0){
                categoryNames.put(0, temp);
            }else{
                categoryNames.put(result.size(), temp);
            }
            result.add(null);
            result.addAll(tempList);
        }
        items = result;
    }

    /**在列表开头插入一个标题项，null 表示标题*/
    private void insertCategoryHeaders(){
        // Copies items into a new list with a single null header in front, and stores the first
        // product's category under key 0. An empty input stays empty with no header. Example: [a,
        // b] becomes [null, a, b], so getCount is 3 and a sits at position 1.
        List<ProductListItem> result = new ArrayList<ProductListItem>();
        for (int i = 0; i < items.size(); i++) {
            Product product = items.get(i).getProduct();

            // The first item must carry a product, because its category name is read here.
            if(i == 0){
                categoryNames.put(0, product.getCategoryName());
                result.add(null);
            }else{
                items.get(i - 1).getProduct();
            }
            result.add(items.get(i));
        }
        items = result;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // This choice also decides which layout getView inflates and which recycle bin the row
        // view goes back to.
        return items.get(position) == null ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView passes back a convertView only of the same view type, so a recycled product row
        // carries a ProductViewHolder tag.
        if(getItemViewType(position) == TYPE_ITEM){
            ProductViewHolder holder = null;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.listitem_product_score, parent, false);
                holder = new ProductViewHolder(convertView);
            }else{
                holder = (ProductViewHolder) convertView.getTag();
            }
            bindRow(holder, position, parent);
        }else if(convertView == null){
            convertView = inflater.inflate(R.layout.simple_list_item1, parent, false);
        }
        return convertView;
    }


    /**
     * Binds one product row from its item: the holding marker, the market status label, the name
     * and code, then the price fields, either from the cache or from a request.
     */
    private void bindRow(final ProductViewHolder holder, final int position, ViewGroup parent){
        final ProductListItem item = (ProductListItem) getItem(position);
        Product product = item.getProduct();
        PositionOrderCount orderCount = item.getOrderCount();
        ProductQuotation quotation = item.getQuotation();

        if(orderCount != null && orderCount.hasOrders()){
            holder.holdingNum.setVisibility(View.VISIBLE);
        }else{
            holder.holdingNum.setVisibility(View.GONE);
        }

        if(product != null){
            // getMarketStatus must not return null, because it is unboxed. Status 0 shows the
            // closed text and 4 shows the rest text; any other value hides the label but keeps its
            // space.
            Integer marketStatus = product.getMarketStatus();
            if (marketStatus == 0){
                holder.marketStatus.setVisibility(View.VISIBLE);
                holder.marketStatus.setText(R.string.market_status_close);
            }else if(marketStatus == 4){
                holder.marketStatus.setVisibility(View.VISIBLE);
                holder.marketStatus.setText(R.string.market_status_rest);
            }else{
                holder.marketStatus.setVisibility(View.INVISIBLE);
            }
        }else{
            holder.marketStatus.setVisibility(View.INVISIBLE);
        }

        holder.productName.setText(product.getProductName());
        holder.productCode.setText(product.getProductCode());

        // Without a cached quotation each bind starts a new request, so a row scrolled back on
        // screen requests again until a reply arrives while it is visible.
        if(quotation != null){
            bindQuotation(holder.askPrice, holder.bidPrice, quotation, product, holder.marketLayout, String.valueOf(position));
        }else{
            // The position is stored first because the response callback reads it to find the row.
            item.setPosition(position);
            loadQuotation(item, parent);
        }

    }

    /**
     * key is the row position as text and also serves as the SharedPrefsUtils key for the saved
     * price. This method runs both for cached quotations and for fresh replies.
     */
    private void bindQuotation(final TextView askPrice, TextView bidPrice, ProductQuotation quotation, Product product, final LinearLayout layout, final String key){
        final Float percentage = quotation.getPercentage();
        if(quotation != null) {
            final Float lastPrice = quotation.getLastPrice();
            final int decimalPlaces = product.getDecimalPlaces();
            // The price is saved after 2000 ms rather than at once, so a rebind within that window
            // still compares against the previously saved value.
            askPrice.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharedPrefsUtils.put(context, key, String.valueOf(lastPrice));
                }
            }, 2000);

            // With no saved price the background is left unchanged; a changed price flashes red
            // when percentage is null, 0 or higher and green when it is below 0, for 800 ms, then
            // returns to white. A null percentage shows "--%".
            if(SharedPrefsUtils.contains(context, key)){
                String value = (String)SharedPrefsUtils.get(context, key, "");
                if(value.equals(String.valueOf(lastPrice))){
                    layout.setBackgroundColor(context.getResources().getColor(R.color.pure_white));
                }else{
                    if(percentage == null || percentage >= 0){ //涨
                        layout.setBackgroundColor(context.getResources().getColor(R.color.half_red));
                        layout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                layout.setBackgroundColor(context.getResources().getColor(R.color.pure_white));
                            }
                        }, 800);
                    }else{ //跌
                        layout.setBackgroundColor(context.getResources().getColor(R.color.half_green));
                        layout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                layout.setBackgroundColor(context.getResources().getColor(R.color.pure_white));
                            }
                        }, 800);
                    }
                }
            }
            // lastPrice must be non-null; it is shown with the product's decimal places.
            askPrice.setText(NumberFormatter.formatPrice(Double.valueOf(lastPrice.doubleValue()), decimalPlaces));
            // percentage is divided by 100 before formatting, so 2.5 is passed as 0.025.
            bidPrice.setText(NumberFormatter.formatPercent(percentage == null ? Double.NaN : percentage / 100));
        }
        int priceColor;
        // The percent text is red at 0 or above and green below 0, but only while the market is
        // open; a closed market or a null percentage gives gray.
        if (product.isMarketOpen() && percentage != null) {
            if (percentage.floatValue() >= 0) {
                priceColor = R.color.quotation_red;
            } else if (percentage.floatValue() < 0) {
                priceColor = R.color.quotation_green;
            } else {
                priceColor = R.color.stock_information_gray;
            }
        } else {
            priceColor = R.color.stock_information_gray;
        }
        // The price text uses the main text color while the market is open and a muted gray when
        // it is closed. The one-argument setTextSize works in sp, so both fields get 16 sp.
        askPrice.setTextColor(ContextCompat.getColor(context,product.isMarketOpen() ? R.color.text_color : R.color.gray_main2));
        askPrice.setTextSize(16);
        bidPrice.setTextColor(ContextCompat.getColor(context,priceColor));
        bidPrice.setTextSize(16);
    }

    /**
     * Caches a product row's child views. The constructor stores the holder as the row tag, and
     * getView reads it back on reuse.
     */
    class ProductViewHolder{
        TextView holdingNum;
        TextView marketStatus;//美股状态 闭市 休市
        TextView productName;
        TextView productCode;
        TextView askPrice;
        TextView bidPrice;
        LinearLayout marketLayout;

        public ProductViewHolder(View view){
            this.holdingNum = (TextView) view.findViewById(R.id.score_holding_num);//持有商品份数
            this.marketStatus = (TextView) view.findViewById(R.id.market_status);
            this.productName = (TextView) view.findViewById(R.id.product_name);
            this.productCode = (TextView) view.findViewById(R.id.puduct_code);
            this.askPrice = (TextView) view.findViewById(R.id.ask_price);
            this.bidPrice = (TextView) view.findViewById(R.id.bid_price);
            this.marketLayout = (LinearLayout) view.findViewById(R.id.layout_market);
            view.setTag(this);
        }
    }

    /**
     * group must be the ListView itself, because it is cast and later used to find the row. Only
     * the first returned entry is checked: a matching code fills the row, and any other reply,
     * failed or with a different code, shows the placeholder. Request errors go to ErrorListener,
     * not to onResponse.
     */
    public void loadQuotation(final ProductListItem item, ViewGroup group){
        final ListView listView = (ListView) group;
        new RequestBuilder<ListResponse<ProductQuotation>>()
                .setUrl(ApiPaths.buildUrl("/lt-interface/api/product/fundProductQuotaVo"))
                .addParam("productCode", item.getProduct().getProductCode())
                .addParam("token", UserSession.getInstance().getToken())
                .setType(new TypeToken<ListResponse<ProductQuotation>>(){}.getType())
                .setListener(new ApiRequest.ResponseListener<ListResponse<ProductQuotation>>() {
                    @Override
                    public void onResponse(ListResponse<ProductQuotation> response) {
                        if (response.isSuccess() && response.hasData()
                                && isSameProduct(item, response.getData().get(0))){
                            updateRowQuotation(item.getPosition(), item, listView, response.getData().get(0));
                        }else{
                            updateRowQuotation(item.getPosition(), item, listView, null);
                        }
                    }
                }).setErrorListener(new ErrorListener(false))
                .build().send();
    }

    /**
     * Requests several quotations at once by joining the codes with commas, so codes A, B and C
     * are sent as A,B,C. Each item must already hold its row position from an earlier bind. A
     * failed or empty reply changes no row.
     */
    public void loadQuotations(final List<ProductListItem> items, ViewGroup group){
        StringBuilder codeBuilder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            codeBuilder.append(items.get(i).getProduct().getProductCode());
            if (i == items.size() - 1) {
                break;
            }
            codeBuilder.append(",");
        }
        final ListView listView = (ListView) group;
        new RequestBuilder<ListResponse<ProductQuotation>>()
                .setUrl(ApiPaths.buildUrl("/lt-interface/api/product/fundProductQuotaVo"))
                .addParam("productCode", codeBuilder.toString())
                .addParam("token", UserSession.getInstance().getToken())
                .setType(new TypeToken<ListResponse<ProductQuotation>>(){}.getType())
                .setListener(new ApiRequest.ResponseListener<ListResponse<ProductQuotation>>() {
                    @Override
                    public void onResponse(ListResponse<ProductQuotation> response) {
                        if (response.isSuccess() && response.hasData()){
                            for (int i = 0; i < items.size(); i++) {
                                // 取最后一个代码相同的行情，没有则为 null
                                ProductQuotation quotation = null;
                                for (int j = 0; j < response.getData().size(); j++) {
                                    if(isSameProduct(items.get(i), response.getData().get(j))){
                                        quotation = response.getData().get(j);
                                    }
                                }
                                // An item with no matching entry gets null and shows the
                                // placeholder text.
                                updateRowQuotation(items.get(i).getPosition(), items.get(i), listView, quotation);
                            }

                        }
                    }
                }).setErrorListener(new ErrorListener(false))
                .build().send();

    }

    private boolean isSameProduct(ProductListItem item, ProductQuotation quotation){
        return item.getProduct().getProductCode().equals(quotation.getCode());
    }

    private void updateRowQuotation(int position, ProductListItem item, ListView listView, ProductQuotation quotation){
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        // Example: position 5 with first visible 3 reads child 2. Rows off screen give null and
        // nothing changes, including the cache, so the next bind requests again.
        View row = listView.getChildAt(position - firstVisiblePosition + listView.getHeaderViewsCount());
        if (row != null) {
            TextView ask_price = (TextView) row.findViewById(R.id.ask_price);
            TextView bid_price = (TextView) row.findViewById(R.id.bid_price);
            LinearLayout layout = (LinearLayout) row.findViewById(R.id.layout_market);
            if(ask_price != null && bid_price != null){
                // A null quotation puts the read_price string, in gray, into both fields.
                if(quotation == null){
                    ask_price.setTextColor(context.getResources().getColor(R.color.stock_information_gray));
                    ask_price.setText(context.getResources().getString(R.string.read_price));
                    ask_price.setTextSize(16);
                    bid_price.setTextColor(context.getResources().getColor(R.color.stock_information_gray));
                    bid_price.setText(context.getResources().getString(R.string.read_price));
                    bid_price.setTextSize(16);
                }else {
                    item.setQuotation(quotation);
                    bindQuotation(ask_price, bid_price, quotation, item.getProduct(), layout, String.valueOf(position));
                }
            }
        }
    }


}
