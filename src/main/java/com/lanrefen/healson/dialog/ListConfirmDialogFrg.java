/*
 * Each time the view is created, builds a new ListView around the stored adapter and hands it to
 * the parent class as content.
 */
package com.lanrefen.healson.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 以列表为内容的确认框：列表的选择由适配器自己管理，确定时回调 SimpleConfirmListener。
 */
public class ListConfirmDialogFrg extends ConfirmDialogFrg {

	private ListAdapter adapter;

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(inflater.getContext());
		listView.setAdapter(adapter);
		// Must come before super.onCreateView, which reads the content view while inflating the
		// layout.
		setContentView(listView);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
