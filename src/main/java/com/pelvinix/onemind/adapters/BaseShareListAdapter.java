/*
 * ArrayAdapter that shows a list of resolved activities, such as the apps that can take a share
 * intent. Each row shows the owning application's label and icon, loaded through the
 * PackageManager into the layout given to the constructor.
 */
package com.pelvinix.onemind.adapters;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinix.onemind.R;

import java.util.ArrayList;

public class BaseShareListAdapter extends ArrayAdapter<ResolveInfo> {

    private final int layoutId;
    private final ArrayList<ResolveInfo> items;
    boolean[] arrows;

    public BaseShareListAdapter(Activity context, int layoutId, ArrayList<ResolveInfo> items) {
        super(context, layoutId, items);
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // A new row is inflated from layoutId on every call.
        View view = layoutInflater.inflate(this.layoutId, null);

        TextView textView = view.findViewById(R.id.shareTitle);
        // The label comes from applicationInfo, so the row shows the app's name rather than the
        // name of the specific activity.
        textView.setText(items.get(position).activityInfo.applicationInfo.loadLabel(getContext().getPackageManager()).toString());
        ImageView image = view.findViewById(R.id.shareView);
        image.setImageDrawable(items.get(position).activityInfo.applicationInfo.loadIcon(getContext().getPackageManager()));
        return(view);
    }
}
