/*
 * Shows in-app purchase SKUs in in_app_purchases_item rows. getView reuses a Holder kept in the
 * row's tag, looks up the Product for the SKU's product id and, when one is found, sets its icon
 * and rebuilds the price frame. That frame holds either an Open Sans price label on a buy-now box
 * or a check image. Title and description come from the SKU in every case.
 */
package com.briratec.app.android.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.android.customviews.TypefaceTextView;
import com.briratec.app.android.fragments.InAppPurchasesFragment;

public class InAppPurchasesAdapter extends ArrayAdapter<InAppPurchasesFragment.Sku> {

    private class Holder {
        private ImageView icon;
        private TextView title;
        private TextView description;
        private FrameLayout priceFrame;
    }

    public InAppPurchasesAdapter(Context context, InAppPurchasesFragment.Sku[] skus) {
        super(context, R.layout.in_app_purchases_item, skus);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InAppPurchasesFragment.Sku sku = getItem(position);
        Holder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.in_app_purchases_item, parent, false);
            holder = new Holder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.priceFrame = (FrameLayout) convertView.findViewById(R.id.price_frame);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The lookup can return null, and then the icon and price frame keep whatever a recycled
        // row last showed.
        InAppPurchasesFragment.Product product =
                InAppPurchasesFragment.Product.getProductFromProductId(sku.getProductId());
        if (product != null) {
            holder.icon.setImageResource(product.getIconResId());
            // The frame is emptied before a child is added, otherwise each rebind of a recycled
            // row would stack another price or check view.
            holder.priceFrame.removeAllViews();
            // The price appears only when the product is unpurchased and its feature is disabled.
            // An unpurchased product whose feature is already enabled shows the check instead.
            if (!product.isPurchased() && !product.getFeature().isEnabled()) {
                TypefaceTextView priceView = new TypefaceTextView(getContext());
                priceView.setTypefaceFromName(TypefaceTextView.Font.OPEN_SANS.getName());
                priceView.setTextColor(getContext().getResources().getColor(R.color.black));
                priceView.setText(sku.getPrice());
                priceView.setBackgroundResource(R.drawable.image_buynow_box);
                priceView.setGravity(Gravity.CENTER);
                holder.priceFrame.addView(priceView);
            } else {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(R.drawable.icon_check);
                holder.priceFrame.addView(imageView);
            }
        }
        holder.title.setText(sku.getTitle());
        holder.description.setText(sku.getDescription());
        return convertView;
    }
}
