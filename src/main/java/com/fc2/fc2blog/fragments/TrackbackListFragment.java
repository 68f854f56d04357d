/*
 * A fragment whose only behaviour is to inflate the dialog_color_picker layout, attached to no
 * parent, as its view.
 */
package com.fc2.fc2blog.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.fc2.fc2blog.R;

public class TrackbackListFragment extends SherlockFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_color_picker, null);
		return view;
	}
}
