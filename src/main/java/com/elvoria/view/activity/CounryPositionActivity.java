/*
 * Lists countries from two parallel string arrays, names and dialing codes, and returns the tapped
 * one to the caller. The entry is returned as extras name and num with RESULT_OK, and the screen
 * finishes. The two arrays must stay the same length and in the same order.
 */
package com.elvoria.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvoria.view.BaseActivity;
import com.telrivio.R;

/**
 * 国家/地区选择: 返回 name (国家名) 与 num (区号, 如 "0086")
 */
public class CounryPositionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_position);
		SetActivityBackBound(null);
		final String[] names = getResources().getStringArray(R.array.country_names);
		final String[] codes = getResources().getStringArray(R.array.country_codes);
		String[] rows = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			// Drops the first two characters of the code for display, so "0086" shows as "name
			// +86". The list walks the names array, so each code must have at least two
			// characters.
			rows[i] = names[i] + "  +" + codes[i].substring(2);
		}
		ListView listView = (ListView) findViewById(R.id.country_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("name", names[position]);
				// The full code, with its leading zeros, is what the caller receives.
				data.putExtra("num", codes[position]);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
