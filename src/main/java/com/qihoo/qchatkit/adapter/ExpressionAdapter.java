/*
 * Shows each string in the list as an image by looking up a drawable resource with that exact
 * name, reusing recycled row views.
 */
package com.qihoo.qchatkit.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.qihoo.qchatkit.R;

import java.util.List;

public class ExpressionAdapter extends ArrayAdapter<String>{
    Context context;

    private List<String> list;
    public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        this.context=context;
        this.list = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds its ImageView, so only a missing row is inflated from
        // row_expression.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_expression, null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
        String text = list.get(position);
        // getIdentifier returns 0 when no drawable has the given name in this app's package.
        imageView.setImageResource(getContext().getResources().getIdentifier(text, "drawable", getContext().getPackageName()));
        return convertView;
    }

    @Nullable
    @Override
    public String getItem(int position) {
        // Reads the same list handed to the superclass, so positions match getCount.
        return list.get(position);
    }
}
