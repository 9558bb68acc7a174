/*
 * Lists stat entries from a private list, each row with an icon, a caption from a string resource,
 * a value and an optional "/goal" suffix. getView binds through a Holder kept in the row's tag. A
 * colour id of zero means "leave the current colour".
 */
package com.briratec.app.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.app.android.R;

import java.util.ArrayList;

/**
 * Lists user stats, each with an icon, a caption, a value and an optional goal.
 */
public class UserStatsArrayAdapter extends BaseAdapter {

    /**
     * Immutable row data; the three-argument constructor gives no goal and zero colour ids, so no
     * colours are applied.
     */
    public static class Entry{
        public Entry(int nameId, String value, int imageId) {
            this.nameId = nameId;
            this.value = value;
            this.imageId = imageId;

            this.activityGoal = null;
            this.progressColorId = 0;
            this.goalColorId = 0;
        }
        public Entry(int nameId, String viewValue, int imageId, String activityGoal,
                     int progressColorId, int goalColorId){

            this.nameId = nameId;
            this.value = viewValue;
            this.imageId = imageId;
            this.activityGoal = activityGoal;
            this.progressColorId = progressColorId;
            this.goalColorId = goalColorId;
        }
        private final int nameId;
        private final String value;
        private final int imageId;
        private final String activityGoal;
        private final int progressColorId;
        private final int goalColorId;
        public int getNameId(){
            return nameId;
        }
        public String getValue(){
            return value;
        }
        public int getImageId(){return imageId;
        }
    }

    private static class Holder{
        TextView name;
        TextView value;
        TextView activityGoal;
        ImageView imageView;
    }

    /**
     * The constructor copies the given entries into this list, but setArrayList later stores the
     * caller's list itself, so outside changes to that list show up on the next redraw.
     */
    private ArrayList<Entry> arrayList = new ArrayList<>();
    public UserStatsArrayAdapter(ArrayList<Entry> arrayList) {
        super();
        this.arrayList.addAll(arrayList);
    }
    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Entry getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final View result;
        Holder holder;
        Entry item = getItem(position);
        if(convertView == null){
            result = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_profile_stats_item, parent, false);
            holder = new Holder();
            holder.name = (TextView)result.findViewById(R.id.captionView);
            holder.value = (TextView)result.findViewById(R.id.quantityView);
            holder.imageView = (ImageView)result.findViewById(R.id.image);
            holder.activityGoal = (TextView)result.findViewById(R.id.goalView);
            result.setTag(holder);
        }else{
            result = convertView;
            holder = (Holder)result.getTag();
        }
        holder.imageView.setImageResource(item.imageId);
        // nameId is a string resource id, and the int overload of setText resolves it.
        holder.name.setText(item.nameId);
        holder.value.setText(item.value);
        // A row without a goal shows none.
        holder.activityGoal.setText(item.activityGoal == null ? "" : "/"+item.activityGoal);

        // Colours are set only for non-zero ids and never reset, so a recycled row keeps the
        // colours of the entry it showed before. The goal colour tints both the caption and the
        // goal text.
        if(item.goalColorId != 0){
            holder.name.setTextColor(parent.getContext().getResources().getColor(item.goalColorId));
        }
        if(item.progressColorId != 0){
            holder.value.setTextColor(parent.getContext().getResources().getColor(item.progressColorId));
        }
        // For example, a goal of "10000" with a non-zero goalColorId shows "/10000" in that colour
        // next to the value.
        if(item.activityGoal != null && item.goalColorId != 0){
            holder.activityGoal.setTextColor(parent.getContext().getResources().getColor(item.goalColorId));
        }
        return result;
    }
    /**
     * Replaces the whole list and notifies observers, so the list view asks for the count and rows
     * again.
     */
    public void setArrayList(ArrayList<UserStatsArrayAdapter.Entry> userStatsEntries) {
        this.arrayList = userStatsEntries;
        notifyDataSetChanged();
    }
}
