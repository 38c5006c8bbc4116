/*
 * Feeds a spinner with every LanguageCode value, in their declared order. Both the closed spinner
 * and its drop-down go through show(), so they look the same.
 */
package io.bluemoon.activity.schedule;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.utils.LanguageCode;

/**
 * The languages, in LanguageCode order, each as its flag and its name in itself.
 */
public class DeprecatedSelectLauguageAdapter extends ArrayAdapter<LanguageCode> {

    public DeprecatedSelectLauguageAdapter(FandomBaseActivity activity) {
        super(activity, android.R.layout.simple_spinner_item, LanguageCode.values());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super builds the simple_spinner_item view with the item's default text, which show()
        // then replaces.
        return show(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return show(position, super.getDropDownView(position, convertView, parent));
    }

    private View show(int position, View v) {
        // The cast holds because simple_spinner_item's root view is a TextView.
        TextView tv = (TextView) v;
        tv.setText(getItem(position).getDisplyLanguage());
        // The flag goes to the left; 0 on the other sides means no drawable there.
        tv.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getFlagImgId(), 0, 0, 0);
        return v;
    }
}
