/*
 * Hosts the stop edit fragment for one position and lets the user swap it for the position's
 * detail fragment. The order and product extras go to both fragments. The detail fragment replaces
 * the edit one through a back-stack transaction. A back-stack listener sets the title and the
 * detail button's visibility from the stack depth alone, so back restores both. openFlowRecord
 * lets a fragment show the order's flow records in a dialog, with the request tied to that
 * fragment's request tag.
 */
package com.talrivex.magnifier.activity.position;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.fragment.position.PositionOrderDetailFragment;
import com.talrivex.magnifier.fragment.position.PositionOrderEditFragment2;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.WaterCommissionModel;
import com.talrivex.magnifier.model.newmodel.position.PositionOrder;

import java.util.ArrayList;

import unnamed.ApiPaths;
import unnamed.ApiRequest;
import unnamed.ErrorListener;
import unnamed.RequestBuilder;
import unnamed.UserSession;
import unnamed.WaterCommissionAdapter;

/**
 * The stop edit page of an open position (edit type 0 stop profit, 1 stop loss in the title);
 * "详情" shows the position's detail page over it, titled 详情; back returns.
 */
public class PositionEditActivity extends BaseActivity {

    public static void start(Context context, PositionOrder order, Product product, int editType) {
        Intent intent = new Intent(context, PositionEditActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("product", product);
        intent.putExtra("editType", editType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_edit);
        final PositionOrder order = (PositionOrder) getIntent().getSerializableExtra("order");
        final Product product = (Product) getIntent().getSerializableExtra("product");
        final TextView title = (TextView) findViewById(R.id.tv_title);
        // Only edit type 0 picks stop profit. Any other value, 1 or not, picks stop loss.
        final int editTitle = getIntent().getIntExtra("editType", 0) == 0 ? R.string.edit_stop_profit : R.string.edit_stop_loss;
        title.setText(editTitle);
        final View detail = findViewById(R.id.tv_detail);
        final FragmentManager manager = getSupportFragmentManager();
        // Adds the edit fragment only on a fresh start, so a recreated activity does not stack a
        // second copy.
        if (savedInstanceState == null) {
            manager.beginTransaction().add(R.id.container, PositionOrderEditFragment2.newInstance(order, product)).commit();
        }
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replace removes the edit fragment from the container, and addToBackStack lets
                // back bring it back. After one press the listener hides the button, so only one
                // entry is added.
                manager.beginTransaction()
                        .replace(R.id.container, PositionOrderDetailFragment.newInstance(order, product.getFundType()))
                        .addToBackStack(null).commit();
            }
        });
        manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Depth 0 means the edit fragment is showing. The detail click makes it 1, which
                // hides the button and sets the detail title, and back to 0 undoes both.
                boolean editing = manager.getBackStackEntryCount() == 0;
                detail.setVisibility(editing ? View.VISIBLE : View.GONE);
                title.setText(editing ? editTitle : R.string.position_detail);
            }
        });
    }

    /** Shows the order's flow records in a dialog; the request goes with the fragment. */
    public void openFlowRecord(BaseFragment fragment, String orderId) {
        // A new dialog is built on every call; no reference to it is kept.
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(R.string.flow_record);
        dialog.setContentView(R.layout.layout_flow_record);
        final ListView listView = (ListView) dialog.findViewById(R.id.lv_flow_record);
        // The empty view shows while the adapter has no rows. That includes a response without
        // data, which leaves the adapter empty.
        listView.setEmptyView(dialog.findViewById(R.id.tv_flow_empty));
        final WaterCommissionAdapter adapter = new WaterCommissionAdapter(this, null);
        listView.setAdapter(adapter);
        dialog.show();
        // Called after show, so the full-width, wrap-height size applies to the shown window.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The token and order id go as params on a URL from buildUrl. The request is sent under
        // the calling fragment's tag.
        new RequestBuilder<ListResponse<WaterCommissionModel>>()
                .url(ApiPaths.buildUrl("/lt-interface/api/order/getOrderFlowList"))
                .param("token", UserSession.getInstance().getToken())
                .param("orderId", orderId)
                .type(new TypeToken<ListResponse<WaterCommissionModel>>() {
                }.getType())
                .listener(new ApiRequest.ResponseListener<ListResponse<WaterCommissionModel>>() {
                    @Override
                    public void onResponse(ListResponse<WaterCommissionModel> response) {
                        if (response.hasData()) {
                            // Copies the data into a new ArrayList before the adapter gets it,
                            // then redraws the rows.
                            adapter.setCommissions(new ArrayList<>(response.getData()));
                            adapter.notifyDataSetChanged();
                        }
                    }
                })
                .errorListener(new ErrorListener())
                .build().send(fragment.getRequestTag());
    }
}
