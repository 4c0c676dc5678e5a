/*
 * Gift shop screen: one tab per gift category, each a grid of gifts, plus the user's coin balance
 * and a charge button. Categories come from JSON under "giftlist_type_array" in SharedPrefs and
 * each tab's gifts from "giftlist_<type>"; GetGiftListIntentService is started and local
 * broadcasts trigger reloads. CreditTask refreshes the balance through onResult. Tapping a gift
 * opens GiftDetailActivity with the shop's receiver, blog id and index. The selected tab's type is
 * saved in onDestroy and used by loadGiftTypes as the starting tab.
 */
package com.elvoria.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.elvoria.chat.adapter.GiftAdapter;
import com.elvoria.chat.asynctask.GetGiftListIntentService;
import com.elvoria.chat.entity.Gift;
import com.elvoria.common.GsonHolder;
import com.elvoria.common.dialog.WaitDialog;
import com.elvoria.common.view.viewpagerindicator.TabPageIndicator;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.more.task.CreditTask;
import com.elvoria.more.view.MyWalletActivity;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.view.BaseFragmentActivity;
import com.elvoria.view.fragment.FragmentTabFactory;
import com.elvoria.view.fragment.FragmentTabPagerAdapter;
import com.elvoria.view.fragment.TabAdapterBinder;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftShopActivity extends BaseFragmentActivity implements TaskCallback {
    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private GiftPagerAdapter pagerAdapter;
    /**
     * These three fields are read by GiftListFragment through a cast of its activity when a gift
     * is tapped. onCreate overwrites them from the extras, so the userId and blogId defaults give
     * way to null when an extra is missing.
     */
    private String userId = "";
    private String blogId = "";
    private int index = 0;

    private TextView coinTextView;

    /**
     * Each data item is a map with "type" and "name", built by loadGiftTypes; the name becomes the
     * tab title and the type becomes the fragment argument.
     */
    private static final class GiftPagerAdapter extends FragmentTabPagerAdapter {
        public GiftPagerAdapter(FragmentActivity activity) {
            super(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public CharSequence getTitle(Object gift) {
            return ((Map<String, String>) gift).get("name");
        }

        @SuppressWarnings("unchecked")
        @Override
        public Fragment createFragment(int position, Object giftType) {
            Bundle argus = new Bundle();
            argus.putString("gift_type", ((Map<String, String>) giftType).get("type"));
            return FragmentTabFactory.newFragment(activity, GiftListFragment.class, argus, true);
        }
    }

    /**
     * One category's grid. It assumes its host is GiftShopActivity, since onItemClick casts
     * getActivity() to that class.
     */
    public static class GiftListFragment extends FragmentTabFactory implements AdapterView.OnItemClickListener {

        private GiftAdapter giftAdapter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            giftType = getArguments().getString("gift_type");
            giftAdapter = new GiftAdapter(getActivity());
        }

        private String giftType;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.common_gridview, container, false);
            GridView grid = (GridView) view.findViewById(R.id.grid);
            grid.setBackgroundColor(Color.parseColor("#f0f0f0"));
            int pad = getResources().getDimensionPixelSize(R.dimen.gift_grid_padding);
            grid.setPadding(pad, pad, pad, pad);
            grid.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.gift_grid_column_width));
            grid.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.gift_grid_vertical_spacing));
            grid.setStretchMode(GridView.STRETCH_SPACING);
            grid.setAdapter(giftAdapter);
            grid.setOnItemClickListener(this);
            return view;
        }

        /**
         * Loads only when the tab becomes visible and the adapter is empty; an already filled grid
         * is just refreshed. A missing cache gives Gson an empty string, which parses to null, so
         * the grid stays empty.
         */
        @Override
        public final void onVisibilityChanged(boolean onCreate, boolean visible) {
            if (!visible)
                return;
            if (!giftAdapter.isEmpty()) {
                giftAdapter.notifyDataSetChanged();
                return;
            }
            String json = SharedPrefs.getString("giftlist_" + giftType, "");
            List<Gift> list = GsonHolder.gson.fromJson(json, new TypeToken<List<Gift>>(){}.getType());
            if (list == null || list.isEmpty())
                return;
            giftAdapter.setGifts(list);
            giftAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Gift gift = (Gift) giftAdapter.getItem(position);
            // Records the shop's "index" extra on the gift before it is passed to
            // GiftDetailActivity.
            gift.setIndexFrom(((GiftShopActivity)getActivity()).index);
            startActivity(new Intent(getActivity(), GiftDetailActivity.class)
                    .putExtra("gift", gift)
                    .putExtra("receiver_id", ((GiftShopActivity)getActivity()).userId)
                    .putExtra("blog_id", ((GiftShopActivity)getActivity()).blogId)
            );
        }
    }

    private WaitDialog loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra("userId");
        blogId = getIntent().getStringExtra("blogId");
        index = getIntent().getIntExtra("index", 0);

        setContentView(R.layout.activity_giftshop);

        // The wait dialog stays up until loadGiftTypes ends, which dismisses it even when no
        // category JSON is cached.
        loadingView = new WaitDialog(this);
        loadingView.display();

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText("礼物商城");

        findViewById(R.id.charge_btn).setOnClickListener(chargeClickListener);

        TextView account_tv1 = (TextView) findViewById(R.id.account_tv1);
        Drawable drawable = getResources().getDrawable(R.drawable.ms_my_wallet_icon);
        drawable.setBounds(0, 0, DeviceUtils.dpToPx(this, 18), DeviceUtils.dpToPx(this, 18));
        account_tv1.setCompoundDrawables(drawable, null, null, null);
        account_tv1.setCompoundDrawablePadding(DeviceUtils.dpToPx(this, 8));
        coinTextView = (TextView) findViewById(R.id.account_tv);
        // Shows the cached balance at once; CreditTask with id 2 fetches a fresh one, handled in
        // onResult.
        coinTextView.setText(ApplicationBase.prefs.getString("goldcoin", "0"));
        new CreditTask(this, 2).execute(new String[] {"goldcoin"});

        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new GiftPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        // The indicator is bound before any data exists; loadGiftTypes binds it again with the
        // real tab list and starting tab.
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setTabAdapter(new TabAdapterBinder(pagerAdapter));

        loadGiftTypes();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telrivio.intent.action.GIFT_LIST_REFRESH");
        filter.addAction("com.telrivio.intent.action.UPDATE_COIN_NUMBER");
        // The receiver is registered before the list service starts, so the service's refresh
        // broadcast can reach it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);
        startService(new Intent(this, GetGiftListIntentService.class));
    }

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent == null ? null : intent.getAction();
            if ("com.telrivio.intent.action.UPDATE_COIN_NUMBER".equals(action)){
                coinTextView.setText(ApplicationBase.prefs.getString("goldcoin", "0"));
            } else if ("com.telrivio.intent.action.GIFT_LIST_REFRESH".equals(action)) {
                loadGiftTypes();
            }
        }
    };

    /**
     * Missing or invalid JSON leaves jsonArray null, so the tabs are left as they are and only the
     * wait dialog is dismissed.
     */
    private void loadGiftTypes() {
        // 更新的gift type list
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(SharedPrefs.getString("giftlist_type_array", ""));
        } catch (JSONException e) {
        }
        if (jsonArray != null) {
            int chosen = 0;
            List<Map<String, String>> giftTypes = new ArrayList<Map<String, String>>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject == null)
                    continue;
                String t = jsonObject.optString("key");
                // Entries without a non-empty "key" are skipped, so they get no tab.
                if ("".equals(t))
                    continue;
                String name = jsonObject.optString("name");
                Map<String, String> data = new HashMap<String, String>();
                data.put("type", t);
                data.put("name", name);
                giftTypes.add(data);
                // chosen is the position of the saved category among the kept entries, e.g. keys
                // a, b, c with "b" saved gives 1. It stays 0 when nothing matches, and the last
                // match wins if a key repeats.
                if (SharedPrefs.getString("last_chosen_giftlist_type", "").equals(t)) {
                    chosen = giftTypes.size() - 1;
                }
            }
            pagerAdapter.setStartPosition(chosen);
            pagerAdapter.setData(giftTypes);
            // Setting the adapter again makes the ViewPager drop its old pages and build pages for
            // the new category list.
            viewPager.setAdapter(pagerAdapter);
            tabIndicator.setTabAdapter(new TabAdapterBinder(pagerAdapter, chosen));
            tabIndicator.notifyDataSetChanged();
            tabIndicator.setCurrentItem(chosen);
        }
        if (loadingView != null) {
            loadingView.dismiss();
        }
    }

    private View.OnClickListener chargeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.charge_btn:
                    Intent intent = new Intent(GiftShopActivity.this,
                            MyWalletActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_leftButton:
            case R.id.leftButton:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Only task 2, the balance request, is handled. The value is stored in prefs so that onCreate
     * and the UPDATE_COIN_NUMBER broadcast read the same figure.
     */
    @Override
    public final void onResult(int taskID, Map<String, Object> result) {
        switch (taskID) {
            case 2:
                JSONObject JO = (JSONObject) result.get("result");
                if (JO != null) {
                    try {
                        if (JO.has("goldcoin")) {
                            String goldcoin = JO.getString("goldcoin");
                            ApplicationBase.prefs.edit().putString("goldcoin", goldcoin).commit();
                            coinTextView.setText(goldcoin);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the type of the visible tab, when there is at least one, so loadGiftTypes reopens
        // it next time.
        if (pagerAdapter.getCount() > 0)
            SharedPrefs.setString("last_chosen_giftlist_type", (String) ((Map) pagerAdapter.getData(viewPager.getCurrentItem())).get("type"));
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }
}
