/*
 * Stand-in for com.chivorn.smartmaterialspinner.SmartMaterialSpinner (not served here): a field
 * showing its hint until an item is chosen. A tap lists the items in a dialog headed by the search
 * header text (or, with no items, tells the empty-click listener); choosing one, or setSelection,
 * shows it and reports its position to the item-selected listener (whose parent is null).
 */
package com.chivorn.smartmaterialspinner;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The library class is a Spinner subclass; this stub is a TextView, so Spinner methods such as
 * getSelectedItemPosition are absent.
 */
public class SmartMaterialSpinner<T> extends TextView {
    public interface OnEmptySpinnerClickListener {
        void onEmptySpinnerClicked();
    }

    private final List<T> items = new ArrayList<>();
    private AdapterView.OnItemSelectedListener itemSelectedListener;
    private OnEmptySpinnerClickListener emptyClickListener;
    private CharSequence searchHeaderText;

    public SmartMaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setItem(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        setText("");
    }

    public void setSelection(int position) {
        setText(String.valueOf(items.get(position)));
        if (itemSelectedListener != null)
            itemSelectedListener.onItemSelected(null, this, position, position);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void setOnEmptySpinnerClickListener(OnEmptySpinnerClickListener listener) {
        emptyClickListener = listener;
    }

    public void setSearchHeaderText(String text) {
        searchHeaderText = text;
    }

    // The item dialog has no search box, so there is nowhere to show this hint.
    public void setSearchHint(String hint) {
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (items.isEmpty()) {
            if (emptyClickListener != null)
                emptyClickListener.onEmptySpinnerClicked();
            return true;
        }
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++)
            labels[i] = String.valueOf(items.get(i));
        new AlertDialog.Builder(getContext()).setTitle(searchHeaderText).setItems(labels, (dialog, which) -> setSelection(which)).show();
        return true;
    }
}
