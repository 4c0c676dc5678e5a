/*
 * Lets the user set a server IP and port, saved under "setIp" and "setIpPort", and keeps a history
 * of "ip:port" entries stored as a JSON string list under "Alliplist". Tapping a history row
 * splits it and fills the two fields. Submitting needs both fields to be non-empty; it saves them,
 * adds the pair to the history through addIpEntry, calls
 * SipManager.getInstance().getServerIpList(1), and closes the screen.
 */
package com.elvoria.more.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.util.StringUtil;
import com.elvoria.more.adapter.IpListAdapter;
import com.elvoria.view.BaseActivity;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;
import com.calmevik.sip.SipManager;

import java.util.ArrayList;
import java.util.List;

public class SetIpActivity extends BaseActivity {
	SharePreferenceHelp prefs = SharePreferenceHelp.getInstance(this);

	private ListView ipListView;
	EditText ipEdit;
	EditText portEdit;
	private Button backButton;
	private Button submitButton;
	List<String> ipList = new ArrayList<String>();
	IpListAdapter ipAdapter;
	Gson gson = new Gson();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setip_layout);
		String iplistData = prefs.getStringValue("Alliplist");
		if (!StringUtil.isEmpty(iplistData)) {
			// The saved history replaces the empty default before the adapter is created, so the
			// adapter is given the loaded list.
			ipList = gson.fromJson(iplistData,
					new TypeToken<List<String>>() {
					}.getType());

		}
		
	((TextView) findViewById(R.id.titleTextView)).setText("设置ip");
		ipListView = (ListView) findViewById(R.id.listview_setip);
		ipAdapter = new IpListAdapter(this, ipList);
		ipListView.setAdapter(ipAdapter);
		ipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			// ipEdit and portEdit are assigned later in onCreate. Clicks arrive only after
			// onCreate returns, by which time both are set.
			String listtext	= ipList.get(position);
			if (!StringUtil.isEmpty(listtext)) {
				String[] ipParts = listtext.split(":");
				if (ipParts.length>1) {
					String ip = ipParts[0];
					if (!StringUtil.isEmpty(ip)) {
						ipEdit.setText(ip);
					}
					String  port= ipParts[1];
					if (!StringUtil.isEmpty(port)) {
						portEdit.setText(port);
					}
				}
			}
			}
		});
		backButton = (Button) findViewById(R.id.leftButton);
		submitButton = (Button) findViewById(R.id.btn_sub);
		ipEdit = (EditText) findViewById(R.id.setIp);
		portEdit = (EditText) findViewById(R.id.setIpPort);

		String setip = prefs.getStringValue("setIp");
		String setipPort = prefs.getStringValue("setIpPort");
		ipEdit.setText(setip);
		portEdit.setText(setipPort);

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (StringUtil.isEmpty(ipEdit.getText().toString())
						|| StringUtil.isEmpty(portEdit.getText().toString())) {
					ToastHelper.showToast(SetIpActivity.this, "ip端口不能为空", 1);
				} else {

					String setip = ipEdit.getText().toString();
					String setipPort = portEdit.getText().toString();

					prefs.setStringValue("setIp", setip);
					prefs.setStringValue("setIpPort", setipPort);
					// Only the history needs addIpEntry. The current pair was already written to
					// "setIp" and "setIpPort" just above.
					addIpEntry(setip, setipPort);
					ToastHelper.showToast(SetIpActivity.this, "设置成功", 1);
					SipManager.getInstance().getServerIpList(1);
					finish();
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Closes the screen when the view with id rl_leftButton is passed in.
		case R.id.rl_leftButton:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Duplicates are found by exact string match on "ip:port", and a duplicate returns without
	 * rewriting anything. A new pair is added to the end of the list, and the whole list is then
	 * saved again as JSON.
	 */
	public final void addIpEntry(String ip,String port){
		if (ipList.size()>0) {
			for (int i = 0; i < ipList.size(); i++) {
				String ipEntry = ipList.get(i);
				if (ipEntry.equals(ip+":"+port)) {
					return;
				}
			}
			
		}
		
		ipList.add(ip+":"+port);
		 String allIp = gson.toJson(ipList);
		 prefs.setStringValue("Alliplist", allIp);
	}
}
