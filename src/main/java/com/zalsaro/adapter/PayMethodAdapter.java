/*
 * Feeds a ListView from a caller-owned list of payment methods, inflating item_pay_method rows or
 * reusing recycled ones. It sets the icon, title, message and check state of each row from its
 * entity. The checked state lives in the entities, so a selection is changed there and then
 * redrawn.
 */
package com.zalsaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.entity.PayMethodEntity;

import java.util.List;

/**
 * The ways to pay of the purchase page, the chosen one checked.
 */
public class PayMethodAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference: changes to the caller's list show on the next redraw, and its size is the
     * row count.
     */
    private final List<PayMethodEntity> methods;

    public PayMethodAdapter(Context context, List<PayMethodEntity> methods) {
        this.context = context;
        this.methods = methods;
    }

    @Override
    public int getCount() {
        return methods.size();
    }

    @Override
    public PayMethodEntity getItem(int position) {
        return methods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; otherwise it inflates with attachToRoot false,
        // since the ListView attaches the row itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_pay_method, parent, false);
        PayMethodEntity method = getItem(position);
        // Every field is set on each call, so a reused row shows nothing of the method it showed
        // before.
        AppImageLoader.loadImage(context, (ImageView) view.findViewById(R.id.iv_pay_method_icon), method.getImage());
        ((TextView) view.findViewById(R.id.tv_pay_method_title)).setText(method.getTitle());
        ((TextView) view.findViewById(R.id.tv_pay_method_message)).setText(method.getMessage());
        ((CheckBox) view.findViewById(R.id.cb_pay_method)).setChecked(method.isChecked());
        return view;
    }
}
