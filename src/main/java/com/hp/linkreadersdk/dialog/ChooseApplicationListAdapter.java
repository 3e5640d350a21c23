/*
 * Renders each ResolveInfo as a row showing the app's label and icon. It inflates the given layout
 * and caches the row's two views in a ViewHolder stored in the row's tag. Recycled rows skip
 * inflation and view lookups and are only repopulated.
 */
package com.hp.linkreadersdk.dialog;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.linkreadersdk.R;

import java.util.List;

public class ChooseApplicationListAdapter extends ArrayAdapter<ResolveInfo> {
    Activity context;
    int layoutId;

    public ChooseApplicationListAdapter(android.app.Activity context, int layoutId, List<ResolveInfo> objects) {
        super(context, layoutId, objects);
        this.context = context;
        this.layoutId = layoutId;
    }

    static class ViewHolder {
        TextView label;
        ImageView image;
    }

    /**
     * A null convertView means a fresh row. Otherwise the holder stored in its tag by an earlier
     * call is reused, so every row view handed back here must have come from this method.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflateLayout();
            viewHolder = createViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        populateViewHolder(position, viewHolder);
        return convertView;
    }

    private View inflateLayout() {
        return context.getLayoutInflater().inflate(layoutId, null);
    }

    private ViewHolder createViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        // The layout passed to the constructor must contain views with ids text1 and icon, or
        // these lookups return null and populating the row fails.
        viewHolder.label = (TextView) convertView.findViewById(R.id.text1);
        viewHolder.image = (ImageView) convertView.findViewById(R.id.icon);
        return viewHolder;
    }

    private void populateViewHolder(int position, ViewHolder viewHolder) {
        ResolveInfo displayInfo = getItem(position);
        // Label and icon are loaded from the package manager on every bind, not kept between
        // calls.
        viewHolder.label.setText(displayInfo.activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
        viewHolder.image.setImageDrawable(displayInfo.activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
    }

}
