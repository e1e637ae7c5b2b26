/*
 * Stand-in for the unserved lovely-dialog library: a dialog listing an adapter's rows; a tapped row
 * closes the dialog and is handed to the listener with its item.
 */
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class LovelyChoiceDialog extends AbstractLovelyDialog<LovelyChoiceDialog> {

    public interface OnItemSelectedListener<T> {
        void onItemSelected(int position, T item);
    }

    private final ListView list;

    public LovelyChoiceDialog(Context context, int themeRes) {
        super(context, themeRes);
        list = new ListView(context);
        content.addView(list);
    }

    public <T> LovelyChoiceDialog setItems(final ArrayAdapter<T> adapter, final OnItemSelectedListener<T> listener) {
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    listener.onItemSelected(position, adapter.getItem(position));
                }
            }
        });
        return this;
    }
}
