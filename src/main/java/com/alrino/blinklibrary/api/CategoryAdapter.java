/*
 * Shows menu categories as a RecyclerView list, each row holding a localized name and a remote
 * image. The constructor copies the given list, and getItemCount, getItemViewType and
 * onBindViewHolder all read that copy. onCreateViewHolder stores the parent's context for later
 * use by onBindViewHolder. Clicks and touches on a row go to CategoryClickListener and
 * CategoryTouchListener. Each of these listeners is built with this adapter, and the click
 * listener also gets the row position.
 */
package com.alrino.blinklibrary.api;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.order.MenuResponse;
import com.alrino.blinklibrary.utilities.Utility;

import java.util.ArrayList;

/**
 * Holds its own copy of the category list, so later changes to the caller's list do not reach the
 * adapter.
 */
public class CategoryAdapter extends RecyclerView.Adapter {
    /**
     * Set in onCreateViewHolder and used by onBindViewHolder to compute margins. It stays null
     * until the first holder is created.
     */
    public Context context;
    public ArrayList<MenuResponse.Data> categories = new ArrayList<>();

    public CategoryCallback listener;

    public CategoryAdapter(ArrayList<MenuResponse.Data> data) {
        categories.addAll(data);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @androidx.annotation.NonNull
    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_category_home, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        final MenuResponse.Data category = categories.get(position);
        viewHolder.nameText.setText(Utility.getCurrentLanguageValue(category.getName()));

        // If the Picasso load throws, for example on an empty URL, the error is swallowed and the
        // image view keeps whatever it already showed.
        try {
            Picasso.get()
                    .load(category.getImg_url())
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(viewHolder.imageView);

        } catch (Exception ignored) {

        }

        viewHolder.parentLayout.setOnClickListener(new CategoryClickListener(this, position));

        viewHolder.parentLayout.setOnTouchListener(new CategoryTouchListener(this));

        // The first row gets a start margin and the last row gets an end margin, both from
        // Utility.getValueOfPixel(context, 12). Because of the else-if, a list with a single item
        // (position 0, which is also size - 1) gets only the start margin.
        if (position == 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
            params.setMarginStart(Utility.getValueOfPixel(context, 12));
            viewHolder.imageView.setLayoutParams(params);
        } else if (position == categories.size() - 1) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
            params.setMarginEnd(Utility.getValueOfPixel(context, 12));
            viewHolder.imageView.setLayoutParams(params);
        }
    }

    public interface CategoryCallback {

    }

    public class CategoryViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView nameText;
        public LinearLayout parentLayout;

        public CategoryViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            nameText = view.findViewById(R.id.text_name);
            parentLayout = view.findViewById(R.id.parent_layout);
        }
    }
}
