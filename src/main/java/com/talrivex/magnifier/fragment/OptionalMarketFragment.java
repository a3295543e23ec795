/*
 * Shows the products of one product type, taken from the "kinds_id" argument, in a list. Creating
 * the view builds the adapter and requests the product list from the server. Each resume refreshes
 * quotes for the visible rows whose market is trading, and, when the user is logged in, the
 * per-product position counts. Tapping a row loads the full product through ProductLoader, then
 * opens MainActivity if the product can show a quotation and otherwise shows a toast.
 */
package com.talrivex.magnifier.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.optional.OptionalMarketActivity;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiPaths;
import unnamed.ApiRequest;
import unnamed.ErrorListener;
import unnamed.ListUtils;
import unnamed.Logger;
import unnamed.RequestBuilder;
import unnamed.ToastUtils;
import unnamed.ClickGuard;
import unnamed.UserSession;
import unnamed.ProductListAdapter;
import unnamed.ProductLoader;

public class OptionalMarketFragment extends BaseMainFragment {
	private static final int DEFAULT_TIMEOUT = 5000;

	/**
	 * Set by casting in onCreate, so the host must be an OptionalMarketActivity or creation fails
	 * with ClassCastException.
	 */
	private OptionalMarketActivity activity;
	private ListView listView;
	private List<Product> products;
	private int productTypeId = 0;
	private ProductListAdapter adapter;

	// Updates the visible rows whose market is trading
	private void refreshVisibleItems() {
		if (listView == null || adapter == null) {
			return;
		}
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		// The visible range is inclusive at both ends. For example, first 3 and last 7 checks the
		// five rows 3, 4, 5, 6 and 7.
		for (int position = firstVisiblePosition; position <= lastVisiblePosition; position++) {
			// A row with no product is skipped rather than stopping the loop.
			Product product = adapter.getProduct(position);
			if (product == null)
				continue;

			if (product.getMarketStatus().intValue() == Product.MARKET_TRADING)
				adapter.loadQuota(product, listView, position);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (OptionalMarketActivity) getActivity();
        // Arguments must be present. If the key is missing, Bundle.getInt yields 0, which is the
        // same value as the field's default.
        productTypeId = getArguments().getInt("kinds_id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_optional_market, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// initViews must run before loadProducts, because the response handler writes into the
		// adapter created there.
		initViews(view);
		loadProducts();
	}

	private void initViews(View view) {
		listView = (ListView) view.findViewById(android.R.id.list);
		// The adapter starts empty. From here on showProducts normally just swaps its data instead
		// of building a new adapter.
		adapter = new ProductListAdapter(activity);
		products = new ArrayList<>();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A repeated tap is dropped before any request is made, so rapid taps do not start
				// several loads.
				if (!ClickGuard.isRepeatedClick()) {
					Product product = (Product) parent.getItemAtPosition(position);
					if (product != null) {
						// The product is fetched again by code and fund type under this fragment's
						// request tag. Loading is shown on start and hidden on both success and
						// failure.
						new ProductLoader().setCallback(new ProductLoader.Callback() {
							@Override
							public void onStart() {
								OptionalMarketFragment.this.showLoading();
							}

							@Override
							public void onSuccess(Product product) {
								OptionalMarketFragment.this.hideLoading();
								if (product.canGoQuotation()) {
									openQuotation(product);
								} else {
									OptionalMarketFragment.this.showToast(R.string.hall_coming_soon);
								}
							}

							@Override
							public void onFailure(String msg) {
								OptionalMarketFragment.this.hideLoading();
								ToastUtils.show(msg);
							}
						}).load(product.getProductCode(), product.getFundType(), OptionalMarketFragment.this.getRequestTag());
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes quotes for the rows already visible, then asks for fresh position counts.
		refreshVisibleItems();
		loadPositionCounts();
	}

	public void loadProducts() {

		// Sends the session token and the product type. The response is parsed through the
		// TypeToken into a ListResponse of Product.
		new RequestBuilder().url(ApiPaths.buildUrl("/lt-interface/api/product/getProductList"))
				.param("token", UserSession.getInstance().getToken())
				.param("productTypeId", productTypeId)
				.type(new TypeToken<ListResponse<Product>>() {}.getType())
				.listener(new ApiRequest.ResponseListener<ListResponse<Product>>() {
					@Override
					public void onResponse(ListResponse<Product> response) {
						// Only a successful response that carries data updates the list. A failure
						// or an empty result leaves the current rows in place.
						if (response.isSuccess() && response.hasData()) {
							if (ListUtils.isNotEmpty(products)){
								products.clear();
							}
							List<Product> data = response.getData();
							Logger.e("bulg-------->"+data);
							showProducts(data);
						}
					}
				}).errorListener(new ErrorListener(false) {

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
			}
		}).build().send(getRequestTag());

	}

	/**
	 * The holding markers of the rows: the user's open positions per product, when logged in.
	 */
	private void loadPositionCounts() {
		// When logged out, no request is sent and the adapter keeps whatever counts it already
		// had.
		if (isLoggedIn()) {
			new RequestBuilder().url(ApiPaths.buildUrl("/lt-interface/api/order/getPositionOrderCount"))
					.param("token", UserSession.getInstance().getToken())
					.type(new TypeToken<ListResponse<PositionOrderCount>>() {}.getType())
					.listener(new ApiRequest.ResponseListener<ListResponse<PositionOrderCount>>() {
						@Override
						public void onResponse(ListResponse<PositionOrderCount> response) {
							if (response.isSuccess() && response.getData() != null) {
								adapter.setPositionOrderCounts(response.getData());
							}
						}
					}).errorListener(new ErrorListener(false)).build().send(getRequestTag());
		}
	}

	private void showProducts(List<Product> products) {
		// An empty or null list is ignored, so the previous rows stay on screen.
		if (ListUtils.isNotEmpty(products)) {
			if (adapter != null) {
				adapter.setProducts(products);
			} else {
				adapter = new ProductListAdapter(products, getActivity());
				listView.setAdapter(adapter);
			}
		}
	}

	private void openQuotation(Product product) {
		// The loader callback can arrive after the fragment has been detached. This check avoids
		// launching from a missing activity.
		if (isAdded()) {
			openMainActivity(product);
		}
	}

	private void openMainActivity(Product product) {
		MainActivity.launch(getActivity(), 0, product);
	}
}
