package com.pelvinix.onemind.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvinix.onemind.helpers.BillingManager;
import com.yarolegovich.lovelydialog.LovelyChoiceDialog;

import org.solovyev.android.checkout.Sku;

import java.util.List;

/**
 * Rows of the donation chooser: each product's title and price. Rows take no clicks of their
 * own, so a tap reaches the dialog's item listener, which requests the payment through the
 * BillingManager and lets the dialog close.
 */
public class BaseSimpleSkuListAdapter extends ArrayAdapter<Sku> {

    public BaseSimpleSkuListAdapter(Context context, List<Sku> skus, BillingManager billingManager, LovelyChoiceDialog dialog) {
        super(context, android.R.layout.simple_list_item_1, skus);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        Sku sku = getItem(position);
        view.setText(sku.getDisplayTitle() + "  " + sku.price);
        return view;
    }
}
