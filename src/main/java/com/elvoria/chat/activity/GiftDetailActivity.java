/*
 * Shows one gift from the intent and lets the user pick how many to send, with the button label
 * and behaviour set by the "type" extra. onCreate reads the extras and the last count sent, builds
 * the views, then calls updateSendInfo. That call, and every later quantity change, rebuilds the
 * count label, the coin total and the description, and stores selectedNumber. A new count comes
 * from GiftNumberPopup, either as a preset or as a null reply that opens the free-entry panel
 * confirmed through onClick. The gift button then sends the stored count to SendGiftIntentService
 * and saves it for the next visit.
 */
package com.elvoria.chat.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoria.chat.asynctask.SendGiftIntentService;
import com.elvoria.chat.entity.Gift;
import com.elvoria.chat.view.GiftNumberPopup;
import com.elvoria.common.util.KeyboardUtil;
import com.elvoria.common.view.AutoHeightLayout.AutoHeightLayout;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telrivio.R;

import java.util.Map;

public class GiftDetailActivity extends BaseActivity {
    /**
     * 礼物
     */
    private Gift gift;

    /**
     * 接收礼物的用户id
     */
    private String receiverId;

    /**
     * Read from the "type" extra, default 1. Types 3 and 5 change the name, the count text and
     * what gift_btn does; every other value sends the gift.
     */
    public int giftType = 1;
    private static final SparseIntArray sendButtonTextIds = new SparseIntArray();

    static {
        sendButtonTextIds.put(1, R.string.send_gift_button_text_1);
        sendButtonTextIds.put(2, R.string.send_gift_button_text_2);
        sendButtonTextIds.put(3, R.string.send_gift_button_text_3);
        sendButtonTextIds.put(4, R.string.send_gift_button_text_4);
        sendButtonTextIds.put(5, R.string.send_gift_button_text_5);
    }

    /**
     * Decimal count string, set only at the end of updateSendInfo; gift_btn parses it to save the
     * last count sent.
     */
    private String selectedNumber;
    private String blogId;
    View editTextPanel;
    EditText editText;
    private Button chooseNumButton;
    GiftNumberPopup numberDialog;
    private TextView giftScoreTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        receiverId = getIntent().getStringExtra("receiver_id");
        blogId = getIntent().getStringExtra("blog_id");

        gift = (Gift) getIntent().getSerializableExtra("gift");

        int giftTotal = SharedPrefs.getInt("last_sended_gift_number", 1);

        initWindow();

        // 设置页面
        setContentView(R.layout.activity_giftdetail);

        editTextPanel = findViewById(R.id.editTextPanel);
        editText = (EditText) findViewById(R.id.editText);
        chooseNumButton = (Button) findViewById(R.id.chooseNumButton);
        giftScoreTextView = (TextView) findViewById(R.id.gift_score);

        final View giftDialogView = findViewById(R.id.giftDialogView);
        final ScrollView giftDialogScrollView = (ScrollView) findViewById(R.id.giftDialogScrollView);
        // Hides the keyboard on the first touch and returns false, so the ScrollView still
        // receives the event and scrolls normally.
        giftDialogScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    KeyboardUtil.hideKeyboard(GiftDetailActivity.this, editText);
                return false;
            }
        });
        AutoHeightLayout autoHeightLayout = (AutoHeightLayout) getContentLayout();
        autoHeightLayout.setAutoHeightLayoutView(findViewById(R.id.stubView));
        autoHeightLayout.setOnHeightChangeListener(new AutoHeightLayout.OnHeightChangeListener() {
            @Override
            public void onKeyboardShown(int h) {
                // With the keyboard up, the dialog is anchored at the top instead of centred, and
                // the scroll view gets 10 px padding above and below.
                super.onKeyboardShown(h);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) giftDialogView.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                giftDialogView.setLayoutParams(layoutParams);
                giftDialogScrollView.setPadding(0, 10, 0, 10);
                // Posted so the scroll runs after the new gravity is laid out. For example, a
                // dialog bottom of 900 and a scroll view bottom of 700 scroll to y = 210.
                GiftDetailActivity.this.post(new Runnable() {
                    @Override
                    public void run() {
                        giftDialogScrollView.smoothScrollTo(0, giftDialogView.getBottom() - giftDialogScrollView.getBottom() + 10);
                    }
                });
            }

            @Override
            public void onKeyboardHidden() {
                super.onKeyboardHidden();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) giftDialogView.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER;
                giftDialogView.setLayoutParams(layoutParams);
                giftDialogScrollView.setPadding(0, 0, 0, 0);
            }
        });

        ImageView gift_pic_iv = (ImageView) findViewById(R.id.gift_pic_iv);

        // The default header drawable stands in while the image loads and if it fails.
        ImageLoader.getInstance().displayImage(gift.getImage(), gift_pic_iv, new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ms_common_def_header)
                .showImageOnFail(R.drawable.ms_common_def_header)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).build());

        giftType = getIntent().getIntExtra("type", 1);
        String giftName = gift.getName();
        TextView view = (TextView) findViewById(R.id.gift_name);
        // Type 3 shows the name inside the receive-gift format string instead of on its own.
        if (giftType == 3) {
            giftName = getString(R.string.format_receive_gift_name_text, giftName);
        }
        view.setText(giftName);
        Button giftBtn = (Button) findViewById(R.id.gift_btn);
        giftBtn.setText(sendButtonTextIds.get(giftType, R.string.send_gift_button_text_1));

        TextView giftNumTextView = (TextView) findViewById(R.id.giftNumTextView);
        // Type 5 shows the saved count and type 3 a rebate tip; both hide the count chooser, so
        // the count cannot change for them.
        if (giftType == 5) {
            giftNumTextView.setText(getString(R.string.format_gift_total_text, giftTotal));
        } else if (giftType == 3) {
            giftNumTextView.setText(R.string.rebate_tip);
        }

        // INVISIBLE rather than GONE keeps each view's space, so the layout does not shift between
        // types.
        if (giftType != 5 && giftType != 3) {
            giftNumTextView.setVisibility(View.INVISIBLE);
            chooseNumButton.setVisibility(View.VISIBLE);
        } else {
            giftNumTextView.setVisibility(View.VISIBLE);
            chooseNumButton.setVisibility(View.INVISIBLE);
        }

        // Also sets selectedNumber, so gift_btn has a count even if the user never opens the
        // chooser.
        updateSendInfo("" + giftTotal);
    }

    /**
     * Rebuilds the chooser label, the coin line and the description for a count. number and the
     * gift price must parse as ints, or parseInt throws before selectedNumber is updated.
     */
    private void updateSendInfo(String number) {
        Spannable sp = new SpannableString(getString(R.string.format_send_number_text, number));
        // Styles characters 1 to length+1, which assumes the number starts at index 1 of the
        // formatted text; for "12" that is indices 1–3.
        sp.setSpan(new TextAppearanceSpan(this, R.style.Text_GiftNumberText), 1,
                number.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        chooseNumButton.setText(sp);

        int giftNum = Integer.parseInt(number);

        Drawable drawable = getResources().getDrawable(R.drawable.ms_my_wallet_icon);
        // An ImageSpan draws with the drawable's bounds, so the icon is set to 12 dp square here.
        drawable.setBounds(0, 0, DeviceUtils.dpToPx(this, 12), DeviceUtils.dpToPx(this, 12));
        Spannable tag = new SpannableStringBuilder("coin ");
        // The image covers the four letters "coin" and the trailing space stays as a gap before
        // the price text.
        tag.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        giftScoreTextView.setText(tag);

        // Total cost is count × price in int arithmetic, e.g. 3 × 10 = 30.
        Spannable sp2 = new SpannableString(getString(R.string.format_gift_coin_text,
                giftNum * Integer.parseInt(gift.getPrice())));
        sp2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_textcolor)), 0,
                sp2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        giftScoreTextView.append(sp2);

        String desc = gift.getDesc();
        if (desc == null)
            desc = "";
        String friendly = gift.getFriendly();
        if (!TextUtils.isEmpty(friendly)) {
            // Rounds count × friendly to the nearest int by adding 0.5 and truncating: 3 × 1.5 =
            // 4.5, plus 0.5 gives 5. With no friendly value, "{friendly}" stays in the text.
            desc = desc.replace("{friendly}", "" + (int) (giftNum * Float.parseFloat(friendly) + 0.5f));
        }
        Spannable sp3 = new SpannableString(desc);
        sp3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultcolor)), 0,
                sp3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        giftScoreTextView.append(sp3);

        this.selectedNumber = number;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmButton:
                String n = editText.getText().toString();
                // Empty, zero, negative or out-of-range input is ignored. Reparsing drops leading
                // zeros, e.g. "007" becomes "7".
                int count;
                try {
                    count = "".equals(n) ? 0 : Integer.parseInt(n);
                } catch (NumberFormatException e) {
                    count = 0;
                }
                // A valid count updates the labels and closes the panel; invalid input leaves the
                // panel open.
                if (count > 0) {
                    n = "" + count;
                    updateSendInfo(n);
                    hidePanel();
                }
                break;
            case R.id.gift_close:
                finish();
                break;
            case R.id.chooseNumButton:
                // Opens the popup 200 ms after hidePanel when the entry panel was visible, and
                // without delay when it was already hidden.
                long dl = editTextPanel.getVisibility() == View.INVISIBLE ? 0 : 200;
                hidePanel();
                postDelayed(new Runnable() {
                    public void run() {
                        // The popup and its listener are created on first use and reused on later
                        // clicks.
                        if (numberDialog == null) {
                            numberDialog = new GiftNumberPopup(GiftDetailActivity.this);
                            numberDialog.setOnNumberSelectedListener(new GiftNumberPopup.OnNumberSelectedListener() {
                                @Override
                                @SuppressWarnings("unchecked")
                                public void onNumberSelected(Object resp) {
                                    // A null reply asks for a custom count: the entry panel
                                    // appears, and the keyboard is requested in a posted task
                                    // after the visibility change.
                                    if (resp == null) {
                                        editTextPanel.setVisibility(View.VISIBLE);
                                        post(new Runnable() {
                                            public void run() {
                                                KeyboardUtil.showKeyboard(GiftDetailActivity.this, editText);
                                            }
                                        });
                                    } else {
                                        // Any other reply is a map whose "number" entry holds the
                                        // chosen count.
                                        Map<String, String> mgr = (Map<String, String>) resp;
                                        updateSendInfo(mgr.get("number"));
                                    }
                                    numberDialog.close();
                                }
                            });
                        }
                        numberDialog.show(chooseNumButton);
                    }
                }, dl);

                break;
            case R.id.gift_btn:
                // Type 5 only closes, type 3 opens the shop for the receiver, and every other type
                // sends the gift.
                switch (giftType) {
                    case 5:
                        finish();
                        break;
                    case 3: // 获得返利
                        startActivity(new Intent(this, GiftShopActivity.class)
                                .putExtra("userId", receiverId));
                        finish();
                        break;
                    default:
                        // Without a network the screen stays open, so the user can retry.
                        if (!NetworkUtil.isNetworkAvailable(true)) {
                            Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        startService(new Intent(this, SendGiftIntentService.class)
                                .putExtra("gift", gift).putExtra("userId", receiverId)
                                .putExtra("mBlog_id", blogId)
                                .putExtra("gift_number", selectedNumber));
                        SharedPrefs.setInt("last_sended_gift_number", Integer.parseInt(selectedNumber));
                        finish();
                }
                break;

            default:
                break;
        }
    }

    private void hidePanel() {
        editTextPanel.setVisibility(View.INVISIBLE);
        KeyboardUtil.hideKeyboard(this, editText);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
