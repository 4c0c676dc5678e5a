/*
 * Downloads the gift list on a worker thread and caches it in shared preferences as one string per
 * gift type plus the type array itself. When the reply parses but lacks errno 0, a type array or a
 * data object, the service only broadcasts the local refresh action so listeners can react. On
 * success each type key's slice of data is stored under "giftlist_" plus the key, the remembered
 * chosen type is cleared when the type array changed, and a refresh is posted from the UI thread
 * only when no type array had been stored before.
 */
package com.elvoria.chat.asynctask;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elvoria.common.service.BaseTaskIntentService;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.RequestFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGiftListIntentService extends BaseTaskIntentService {
    public GetGiftListIntentService() {
        super("GetGiftListIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HttpHelper.HttpResult result = RequestFactory.getGiftList();
        AppLogs.logWarning("GetGiftListIntentService", result.body);
        if (result.success && result.statusCode == 200 && result.body != null) {
            JSONObject root = null;
            try {
                root = new JSONObject(result.body);
            } catch (JSONException e) {
                AppLogs.logWarning("GetGiftListIntentService", "gift list json parse failed.");
            }
            // A parse failure leaves root null and lands here, as does a missing errno, which
            // optInt reads as -1. A failed or non-200 request sends no broadcast at all.
            if (root == null || root.optInt("errno", -1) != 0) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                        new Intent("com.telrivio.intent.action.GIFT_LIST_REFRESH"));
                return;
            }
            JSONArray typeArray = root.optJSONArray("type");
            if (typeArray == null) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                        new Intent("com.telrivio.intent.action.GIFT_LIST_REFRESH"));
                return;
            }
            JSONObject dataJO = root.optJSONObject("data");
            if (dataJO == null) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                        new Intent("com.telrivio.intent.action.GIFT_LIST_REFRESH"));
                return;
            }
            for (int i = 0; i < typeArray.length(); i++) {
                JSONObject typeJO = typeArray.optJSONObject(i);
                if (typeJO == null) {
                    continue;
                }
                String typeKey = typeJO.optString("key");
                // optString yields an empty string for a missing key, so such entries are skipped
                // instead of being stored under the bare "giftlist_" name.
                if ("".equals(typeKey)) {
                    continue;
                }

                String value = dataJO.optString(typeKey);
                AppLogs.logWarning("GetGiftListIntentService", "key: " + typeKey + "---value: " + value);
                SharedPrefs.setString("giftlist_" + typeKey, value);
            }

            // Read before the new array is written, so the later check can still tell whether an
            // earlier load had stored one.
            final boolean alreadyHasTypeArray = SharedPrefs.getString("giftlist_type_array", null) != null;
            final String oldTypeArray = SharedPrefs.getString("giftlist_type_array", "");
            // Compares serialized text: an identical array matches, so the chosen type survives.
            // With no old value the empty default never ends with the new text, so the chosen type
            // is reset.
            if(!oldTypeArray.endsWith(typeArray.toString())){
                SharedPrefs.setString("last_chosen_giftlist_type", "");
            }
            SharedPrefs.setString("giftlist_type_array", typeArray.toString());

            if(!alreadyHasTypeArray){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LocalBroadcastManager.getInstance(GetGiftListIntentService.this)
                                .sendBroadcast(new Intent("com.telrivio.intent.action.GIFT_LIST_REFRESH"));
                    }
                });
            }
        }

    }

}
