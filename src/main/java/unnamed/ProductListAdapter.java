/*
 * Feeds a ListView of products whose first row is a blank header, and fills each product row with
 * an icon, a holding marker, a market-status label, the name, the code and a live quote. buildRows
 * puts a null entry in front of the supplied products, and getItemViewType uses that null to pick
 * the header layout. Each product bind in getView starts a quote request through loadQuota. When
 * the response arrives, updateQuotaView finds the row's current child in the ListView and
 * applyQuotationColors writes the price, the percentage and the colors. The last price shown for
 * each row is kept in shared preferences, so the next bind can flash the price area when the price
 * has changed.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.gzqh.tzlc.R;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductQuotation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductListAdapter extends BaseAdapter {
    private Map<Integer, String> mIdxStr;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_PRODUCT = 1;

    private LayoutInflater inflate;
    /**
     * Holds the header-prefixed rows once buildRows has run: index 0 is null and index k holds the
     * k-th supplied product, counting k from 1.
     */
    private List<Product> products;
    private Context context;
    /**
     * Open positions, used only to show the holding marker. The two-argument constructor leaves
     * this null, and isPositionHeld accepts null.
     */
    private List<PositionOrderCount> positionOrderCounts;

    @Override
    public Object getItem(int position) {
        return getProduct(position);
    }

    /**
     * Starts with an empty product list that has no header row; setProducts adds the header.
     */
    public ProductListAdapter(Context context) {
        this.context = context;
        this.products = new ArrayList<>();
        this.inflate = LayoutInflater.from(context);
        this.positionOrderCounts = new ArrayList<>();
    }

    /**
     * Wraps the given list through buildRows, which replaces the field with a new list. Later
     * changes to the caller's list are therefore not seen.
     */
    public ProductListAdapter(List<Product> products, Context context) {
        this.products = products;
        this.context = context;
        this.inflate = LayoutInflater.from(context);
        buildRows();
    }

    public void setProducts(List<Product> products) {
        this.products = products;
        buildRows();
        notifyDataSetChanged();
    }

    public void setPositionOrderCounts(List<PositionOrderCount> positionOrderCounts) {
        this.positionOrderCounts = positionOrderCounts;
        // Only the holding markers depend on these counts. Notifying rebinds the visible rows,
        // which also requests their quotes again.
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the row list with a null header in front. Example: products A, B, C give [null, A,
     * B, C], which is four rows. An empty list gives [null], the header alone.
     */
    private void buildRows() {

        List<Product> items = new ArrayList<>();
        if (ListUtils.isEmpty(this.products)) {
            // 没有任何一条有效数据
            items.add(null);
        } else {
            // The loop runs size + 1 times, so index i maps to product i - 1 after the header at i
            // == 0.
            for (int i = 0; i < this.products.size() + 1; i++) {
                if (i == 0) {
                    items.add(null);//首项为null
                } else {
                    Product item = this.products.get(i - 1);
                    items.add(item);
                }
            }
        }
        products = items;
    }


    @Override
    public int getCount() {
        // The count includes the header row: three products report four rows.
        if (ListUtils.isNotEmpty(this.products)) {
            return products.size();
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // There are two layouts, header and product, so convertView recycling never hands a header
        // view to a product row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The null header entry is the only thing that marks the header type.
        if (products.get(position) == null) {
            return TYPE_HEADER;
        } else {
            return TYPE_PRODUCT;
        }
    }

    public Product getProduct(int pos) {
        return products.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Header rows are inflated once and never bound. Product rows reuse a ProductViewHolder
        // stored in the view tag.
        int type = getItemViewType(i); // 布局类型


        if (type == TYPE_PRODUCT) {
            ProductViewHolder holder;
            if (view == null) {
                view = inflate.inflate(R.layout.row_product_list, viewGroup, false);
                holder = new ProductViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ProductViewHolder) view.getTag();
            }

            // Binding also fires a network request for this row's quote. Every scroll or
            // notifyDataSetChanged therefore requests the visible quotes again.
            bindProductRow(holder, i, viewGroup);
        } else {
            // type == TYPE_HEADER
            if (view == null) {
                view = inflate.inflate(R.layout.simple_list_item1, viewGroup, false);
            }

        }

        return view;
    }

    /**
     * 产品栏绑定数据
     *
     * @param holder
     * @param pos
     */
    private void bindProductRow(ProductViewHolder holder, int pos, ViewGroup parent) {
        // This is only called for product rows, so the product here is non-null.
        final Product product = getProduct(pos);

        // With no image URL a fixed drawable is shown. Otherwise the URL is loaded with that
        // drawable as its placeholder.
        if (TextUtils.isEmpty(product.getImgs())) {
            Glide.with(context).load(R.drawable.ic_stock_inactive).into(holder.iconView);
        } else if (product.getStatus() == Product.STATUS_ON_SALE) {
            Glide.with(context).load(product.getImgs())
                    .placeholder(R.drawable.ic_stock_inactive)
                    .into(holder.iconView);
        } else {
            Glide.with(context).load(product.getImgs())
                    .placeholder(R.drawable.ic_stock_inactive)
                    .into(holder.iconView);
        }

        // INVISIBLE rather than GONE keeps the row layout the same whether or not a position is
        // held.
        if (isPositionHeld(product.getProductCode())) {
            holder.holdingNumView.setVisibility(View.VISIBLE);
        } else {
            holder.holdingNumView.setVisibility(View.INVISIBLE);
        }

        // Status 0 shows the closed label and status 4 shows the rest label. Any other value hides
        // the label but keeps its space.
        int marketStatus = product.getMarketStatus();
        if (marketStatus == 0) {
            holder.marketStatusView.setVisibility(View.VISIBLE);
            holder.marketStatusView.setText(R.string.market_status_close);
        } else if (marketStatus == 4) {
            holder.marketStatusView.setVisibility(View.VISIBLE);
            holder.marketStatusView.setText(R.string.market_status_rest);
        } else {
            holder.marketStatusView.setVisibility(View.INVISIBLE);
        }

        holder.nameView.setText(product.getProductName());
        holder.adView.setText(product.getProductCode());

        // isLive is false, so the quote comes from loadQuota and the first branch is not taken.
        boolean isLive = false;
        if (isLive) {

            applyQuotationColors(holder.askPriceView, holder.bidPriceView, null, product, holder.marketLayout, String.valueOf(pos));
        } else {
            loadQuota(product, parent, pos);
        }
    }

    /**
     * 加载报价信息
     *
     * @param product
     * @param pos
     */
    public void loadQuota(final Product product, final ViewGroup parent, final int pos) {
        // parent must be the ListView that owns the row, because the cast fails for any other
        // ViewGroup.
        final ListView listView = (ListView) parent;
        new RequestBuilder()
                .setUrl(ApiPaths.buildUrl("/lt-interface/api/product/fundProductQuotaVo"))
                .addParam("productCode", product.getProductCode())
                .addParam("token", UserSession.getInstance().getToken())
                .setType(new TypeToken<ListResponse<ProductQuotation>>() {
                }.getType())
                .setListener(new ApiRequest.ResponseListener<ListResponse<ProductQuotation>>() {
                    @Override
                    public void onResponse(ListResponse<ProductQuotation> productQuotationResponse) {
                        // Only the first returned entry is checked. If its code does not match, or
                        // the call reports failure or no data, the row shows the placeholder
                        // dashes. A transport error goes to ErrorListener instead and leaves the
                        // row as it was.
                        if (productQuotationResponse.isSuccess() && productQuotationResponse.hasData()) {
                            if (isSameProduct(product, productQuotationResponse.getData().get(0))) {
                                updateQuotaView(pos, product, listView, productQuotationResponse.getData().get(0));
                            } else {
                                updateQuotaView(pos, product, listView, null);
                            }
                        } else {
                            updateQuotaView(pos, product, listView, null);
                        }
                    }
                })
                .setErrorListener(new ErrorListener(false))
                .build().send();
    }

    /**
     * 加载报价信息
     *
     * @param products
     * @param pos
     */
    public void loadQuotas(final List<Product> products, final ListView listView, final List<Integer> pos) {
        // Builds a comma-separated code list starting at index 1, which skips the header slot.
        // Example: [null, A, B, C] gives A,B,C with no trailing comma.
        StringBuilder code = new StringBuilder();
        for (int i = 1; i < products.size(); i++) {
            Product product = products.get(i);
            code.append(product.getProductCode());
            if (i == products.size() - 1) {
                break;
            } else {
                code.append(",");
            }
        }
        new RequestBuilder()
                .setUrl(ApiPaths.buildUrl("/lt-interface/api/product/fundProductQuotaVo"))
                .addParam("productCode", code.toString())
                .addParam("token", UserSession.getInstance().getToken())
                .setType(new TypeToken<ListResponse<ProductQuotation>>() {
                }.getType())
                .setListener(new ApiRequest.ResponseListener<ListResponse<ProductQuotation>>() {
                    @Override
                    public void onResponse(ListResponse<ProductQuotation> productQuotationResponse) {
                        // Nothing is updated when the request reports failure or returns no data.
                        if (productQuotationResponse.isSuccess() && productQuotationResponse.hasData()) {
                            // Walks every entry of products, including index 0. A null header
                            // never matches, so its row gets a null quote. pos must run parallel
                            // to products: pos.get(i) is the list position of products.get(i).
                            for (int i = 0; i < products.size(); i++) {
                                ProductQuotation quotation = null;
                                Product product = products.get(i);
                                // When several quotes share a code, the last one wins.
                                for (int j = 0; j < productQuotationResponse.getData().size(); j++) {
                                    ProductQuotation candidate = productQuotationResponse.getData().get(j);
                                    if (isSameProduct(product, candidate)) {
                                        quotation = candidate;
                                    }
                                }
                                updateQuotaView(pos.get(i), product, listView, quotation);
                            }
                        }
                    }
                })
                .setErrorListener(new ErrorListener(false))
                .build().send();
    }

    /**
     * Guards the product and its code against null. The quote's code is compared as it is.
     */
    private boolean isSameProduct(Product product, ProductQuotation quotation) {
        return product != null && product.getProductCode() != null && product.getProductCode().equals(quotation.getCode());
    }


    /**
     * Works only while the row is on screen, by converting the adapter position into a child
     * index. Example: pos 7, first visible position 5 and no header views give child 2. A row that
     * has scrolled away yields null, and the quote is dropped.
     */
    private void updateQuotaView(int pos, Product product, ListView listView, ProductQuotation quotationEntity) {
        // 得到子项的View
        View convertView = listView.getChildAt(pos
                - listView.getFirstVisiblePosition()
                + listView.getHeaderViewsCount());

        // 得到ListView里面的每个View控件
        if (null != convertView) {
            TextView askPrice = (TextView) convertView.findViewById(R.id.ask_price);
            TextView bidPrice = (TextView) convertView.findViewById(R.id.bid_price);
            LinearLayout priceLayout = (LinearLayout) convertView.findViewById(R.id.layout_market);
            if (null == quotationEntity) {
                // The placeholder needs both price views; rows without them are left unchanged.
                if (askPrice != null && bidPrice != null) {
                    askPrice.setTextColor(context.getResources().getColor(R.color.gray_main2));
                    askPrice.setText("-- --");
                    bidPrice.setTextColor(context.getResources().getColor(R.color.gray_main2));
                    bidPrice.setText("-- --%");
                }
            } else {
                applyQuotationColors(askPrice, bidPrice, quotationEntity, product, priceLayout, String.valueOf(pos));
            }
        }
    }


    /**
     * key is the row position as a string. It names the shared-preferences entry that holds that
     * row's last shown price.
     */
    private void applyQuotationColors(final TextView askPrice, final TextView bidPrice, final ProductQuotation quotation, final Product product, final LinearLayout priceLayout, final String key) {
        if (askPrice != null && bidPrice != null) {
            // The percentage color stays gray unless a percentage is present and the market is
            // open.
            int colorId = R.color.gray_main2;
            Float percentage = quotation.getPercentage();
            if (null != quotation) {
                final Float lastPrice = quotation.getLastPrice();
                final int placesCount = product.getDecimalPlaces();
                // The new price is saved 2 s later. Binds within that window still compare against
                // the earlier stored value and can flash again.
                askPrice.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SharedPrefsUtils.put(context, key, String.valueOf(lastPrice));
                    }
                }, 2000);
                // The first bind for a key has nothing stored, so there is no flash. After that, a
                // changed price flashes red when the percentage is null or at least 0 and green
                // otherwise, and the background returns to white after 800 ms.
                if (SharedPrefsUtils.contains(context, key)) {
                    String savedPrice = (String) SharedPrefsUtils.get(context, key, "");
                    if (savedPrice.equals(String.valueOf(lastPrice))) {
                        priceLayout.setBackgroundColor(context.getResources().getColor(R.color.pure_white));
                    } else {
                        if (percentage == null || percentage >= 0) {
                            priceLayout.setBackgroundColor(context.getResources().getColor(R.color.half_red));
                            priceLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    priceLayout.setBackgroundColor(context.getResources().getColor(R.color.pure_white));
                                }
                            }, 800);
                        } else {
                            priceLayout.setBackgroundColor(context.getResources().getColor(R.color.half_green));
                            priceLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    priceLayout.setBackgroundColor(context.getResources().getColor(R.color.pure_white));
                                }
                            }, 800);
                        }

                    }
                }
                // The price is formatted with the product's decimal places.
                askPrice.setText(NumberFormatter.formatPrice(Double.valueOf(lastPrice), placesCount));
                // The percentage arrives in percent units and is divided by 100 for formatPercent,
                // so 1.5 becomes 0.015. A null percentage passes NaN.
                bidPrice.setText(NumberFormatter.withRelativeSize(NumberFormatter.formatPercent(percentage == null ? Double.NaN : percentage / 100), 1.25f));
            }
            // Zero counts as a rise and takes red, the same rule the flash uses.
            if (percentage != null && product.isMarketOpen()) {
                if (percentage >= 0f) {
                    colorId = R.color.quotation_red;
                } else {
                    colorId = R.color.quotation_green;
                }
            }
            // The ask text dims to gray while the market is closed.
            askPrice.setTextColor(ContextCompat.getColor(context, product.isMarketOpen() ? R.color.text_color : R.color.gray_main2));
            bidPrice.setTextColor(ContextCompat.getColor(context, colorId));
        }
    }

    /**
     * 当前产品是否持仓
     *
     * @param productCode
     * @return
     */
    private boolean isPositionHeld(String productCode) {
        // Scans linearly and returns on the first matching code. productCode must be non-null once
        // the list has entries, because equals is called on it.
        boolean flag = false;
        if (positionOrderCounts != null) {
            for (int i = 0; i < positionOrderCounts.size(); i++) {
                if (productCode.equals(positionOrderCounts.get(i).getProductCode())) {
                    flag = true;
                    return flag;
                }
            }
        }
        return flag;
    }


    /**
     * Caches the row's views so a recycled row skips the findViewById lookups.
     */
    class ProductViewHolder {
        public TextView holdingNumView;
        public ImageView iconView;
        public TextView marketStatusView;
        public TextView nameView;
        public TextView adView;
        public TextView askPriceView;
        public TextView bidPriceView;
        public LinearLayout marketLayout;

        public ProductViewHolder(View view) {
            holdingNumView = (TextView) view.findViewById(R.id.score_holding_num);
            iconView = (ImageView) view.findViewById(R.id.product_icon);
            marketStatusView = (TextView) view.findViewById(R.id.market_status);
            nameView = (TextView) view.findViewById(R.id.product_name);
            adView = (TextView) view.findViewById(R.id.advertisement);
            askPriceView = (TextView) view.findViewById(R.id.ask_price);
            bidPriceView = (TextView) view.findViewById(R.id.bid_price);
            marketLayout = (LinearLayout) view.findViewById(R.id.layout_market);

        }
    }

}
