package com.briratec.app.android.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.briratec.app.android.R;

import java.util.List;

/**
 * Shows each endpoint's key and derived version in a row of the debug endpoints list.
 */
public class EndpointsAdapter extends ArrayAdapter<EndpointsListActivity.Endpoint> {
    List<EndpointsListActivity.Endpoint> endpoints;

    public EndpointsAdapter(Context context, List<EndpointsListActivity.Endpoint> endpoints) {
        // The same list is passed to ArrayAdapter, so getItem reads from it.
        super(context, R.layout.endpoint_item, endpoints);
        this.endpoints = endpoints;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //getItem corresponds to the attributes of the object from our arrayList that getView is currently working on
        EndpointsListActivity.Endpoint currentEndpoint = getItem(position);

        ViewHolder viewHolder;   // view lookup cache stored in tag

        // Inflates a row and caches its TextViews only when no recycled view is supplied; each
        // recycled view already carries a ViewHolder in its tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Passing false attaches the row to no parent; the ListView adds it itself.
            convertView = inflater.inflate(R.layout.endpoint_item, parent, false);

            //initiate the viewHolder and populate its elements
            viewHolder = new ViewHolder();
            viewHolder.keyView = (TextView) convertView.findViewById(R.id.endpointKey);
            viewHolder.versionView = (TextView) convertView.findViewById(R.id.endpointVersion);
            convertView.setTag(viewHolder);

        } else {
            //reuse the recycled view's cached holder
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.keyView.setText(currentEndpoint.key);
        viewHolder.versionView.setText(currentEndpoint.version);

        return convertView;
    }

    private static class ViewHolder {
        public TextView keyView;
        public TextView versionView;
    }

}
