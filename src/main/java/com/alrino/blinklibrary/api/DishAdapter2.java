/*
 * RecyclerView adapter that shows each dish from its own copy of the list: its name, an optional
 * description, and a details block built from the dish's options and sub-options.
 * onCreateViewHolder inflates the promo-dish row and finds its three TextViews. onBindViewHolder
 * fills them and makes the description and details visible only when they have text.
 */
package com.alrino.blinklibrary.api;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.order.DishOptions;
import com.alrino.blinklibrary.models.order.DishSubOptions;
import com.alrino.blinklibrary.models.order.Dishes;
import com.alrino.blinklibrary.utilities.Utility;

import java.util.ArrayList;

public class DishAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * The shown code only fills this in the constructor, so getItemCount stays at the constructor
	 * list's size.
	 */
	public ArrayList<Dishes> dishes = new ArrayList<>();

	//region custom adapter implementations
	public class DishViewHolder extends RecyclerView.ViewHolder
	{
		public TextView nameView, detailView, descView;
		public DishViewHolder(View v)
		{
			super(v);
			nameView = v.findViewById(R.id.text_item_name);
			detailView = v.findViewById(R.id.text_detail);
			descView = v.findViewById(R.id.text_desc);
		}
	}

	public DishAdapter2(ArrayList<Dishes> list)
	{
		// Copies the entries into the adapter's own list, so later adds or removes on the caller's
		// list don't change what is shown.
		dishes.addAll(list);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
	{
		final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_promo_dish, parent, false);
		return new DishViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
	{
		final DishViewHolder viewHolder = (DishViewHolder)holder;
		final Dishes dish = dishes.get(position);
		viewHolder.nameView.setText(Utility.getCurrentLanguageValue(dish.getName()));

		// The description view is only ever made visible here, never hidden, so the layout's
		// default visibility applies when the text is empty.
		if(!TextUtils.isEmpty(dish.getDesc()))
		{
			viewHolder.descView.setText(Utility.getCurrentLanguageValue(dish.getDesc()));
			viewHolder.descView.setVisibility(View.VISIBLE);
		}

		// One line is built per option that has sub-options. For an option "Size" with sub-options
		// "Large" and "Extra", the text grows to "Size: Large, Extra, ", then goes through
		// TextTrimmer.trimEnd with 2 and 0 and gets a trailing "\n". Options without sub-options
		// add nothing.
		String details = "";
		if(dish.getDish_options() != null)
			for(final DishOptions opt : dish.getDish_options())
			{
				if(opt.getDish_sub_options().size() > 0) details = TextUtils.concat(details, Utility.getCurrentLanguageValue(opt.getName()),
						": ").toString();
				for(final DishSubOptions sub : opt.getDish_sub_options())
					details = TextUtils.concat(details, Utility.getCurrentLanguageValue(sub.getName()), ", ").toString();
				if(opt.getDish_sub_options().size() > 0) details = TextUtils.concat(TextTrimmer.trimEnd(
						details, 2, 0), "\n").toString();
			}

		if(!details.equalsIgnoreCase(""))
		{
			// Every non-empty details string ends with the newline added after its last option, so
			// cutting one character drops only that newline.
			viewHolder.detailView.setText(details.substring(0, details.length() - 1));
			viewHolder.detailView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getItemCount()
	{
		return dishes.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		// Each position gets its own view type, so RecyclerView reuses a holder only for the same
		// position, and a view made visible for one dish can't show up on another.
		return position;
	}
	//endregion
}
