/*
 * Binds each coupon's title and word into a row and checks the row whose uid equals the selected
 * uid. setSelectedUid changes that uid and redraws every row, so only the matching row ends up
 * checked.
 */
package com.zalsaro.adapter;

import android.text.TextUtils;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalsaro.R;
import com.zalsaro.network.JsonObject;

/**
 * The coupons that an order can use; the selected one is checked.
 */
public class AvailableCouponListAdapter extends BaseQuickAdapter<JsonObject, BaseViewHolder> {
    private String selectedUid;

    public AvailableCouponListAdapter(int layoutResId) {
        super(layoutResId, null);
    }

    public void setSelectedUid(String uid) {
        selectedUid = uid;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, JsonObject item) {
        helper.setText(R.id.tv_available_title, item.getString("title"))
                .setText(R.id.tv_available_word, item.getString("word"));
        CheckBox check = helper.getView(R.id.cb_available_check);
        // The check is set on every bind, including to false, so a recycled row never keeps an
        // earlier coupon's check.
        check.setChecked(TextUtils.equals(selectedUid, item.getString("uid")));
    }
}
