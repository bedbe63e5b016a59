/*
 * A preference category header whose title text is recoloured with the keyboard_key_black colour.
 */
package com.belritix.app.custom;

import android.preference.PreferenceCategory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritix.app.R;

public class MyPreferenceCategory extends PreferenceCategory {

	protected MyPreferenceCategory() {
		super(null);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// Assumes the parent view is a TextView; another view type makes the cast fail.
		TextView title = (TextView) super.onCreateView(parent);
		title.setTextColor(parent.getResources().getColor(R.color.keyboard_key_black));

		return title;
	}
}
