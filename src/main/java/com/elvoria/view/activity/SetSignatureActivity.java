/*
 * Edits the user's signature, limiting it to 72 bytes in GB18030 and showing a live "n/72"
 * counter. lengthFilter checks each edit against the limit and updates the counter;
 * afterTextChanged resets the counter to "0/72" when the box is emptied. Leaving by the title
 * button or the back listener calls submitSignature, which returns the new text under result code
 * 3 only when it is non-empty and differs from the text passed in. The handler shows server
 * messages, and onResult fills up to three topic buttons.
 */
package com.elvoria.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.common.dialog.WaitDialog;
import com.elvoria.control.event.EventListener;
import com.elvoria.control.event.EventObject;
import com.elvoria.control.util.MessageUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.view.BaseActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 设置个性签名
 */
public class SetSignatureActivity extends BaseActivity implements View.OnClickListener, TaskCallback
{

    /**
     * Topic buttons are filled by onResult for task 8 and have no click handling on this screen.
     */
    Button             hotTopic1, hotTopic2, hotTopic3;
    EditText           signEdit;                           // 输入框
    Button             leftButton, rightButton;            // 标题栏按钮
    TextView           titleText;
    private WaitDialog loadingDialog;
    private RelativeLayout leftButtonLayout;

    /**
     * Replaced by the list from onResult; starts empty so the screen works before any result
     * arrives.
     */
    private List<String> hotTopics = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_signature_layout);
        // May be null when the caller passes no signature; StringUtil.isEmpty below covers that
        // case.
        originalSignature = getIntent().getStringExtra("signature");
        // Opens the keyboard on entry and resizes the window so the input box stays visible above
        // it.
        this.getWindow().setSoftInputMode(
                                          WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                                                  | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        hotTopic1 = (Button) findViewById(R.id.hot_topic1);
        hotTopic2 = (Button) findViewById(R.id.hot_topic2);
        hotTopic3 = (Button) findViewById(R.id.hot_topic3);
        signEdit = (EditText) findViewById(R.id.et_input);
        leftButton = (Button) findViewById(R.id.button_left);
        leftButtonLayout = (RelativeLayout) findViewById(R.id.rl_button_left);
        rightButton = (Button) findViewById(R.id.button_right);
        titleText = (TextView) findViewById(R.id.tv_title_center);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        leftButtonLayout.setOnClickListener(this);
        // The cursor goes to the end of any existing text so typing appends; an empty box puts it
        // at 0.
        if (!StringUtil.isEmpty(originalSignature))
        {
            signEdit.setText(originalSignature);
            signEdit.setSelection(originalSignature.length());
        } else
        {
            signEdit.setText("");
            signEdit.setSelection(0);
        }
        int length = 0;
        try
        {
            // GB18030 counts ASCII as one byte and common Chinese characters as two, so "abc签名" is
            // 3 + 4 = 7 and shows "7/72". If the encoding is not supported, the counter starts at
            // 0.
            length = signEdit.getText().toString().getBytes("GB18030").length;
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        lengthText = (TextView) findViewById(R.id.tv_maxLength);
        // The counter is set before the filter is attached, because setText above runs without the
        // filter and does not update it.
        lengthText.setText(length+"/72");

        // This single filter replaces any filters the EditText already had, including an XML
        // maxLength.
        signEdit.setFilters(new InputFilter[] { lengthFilter });
        // 输入框的change事件
        signEdit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // 输入则不置灰
                signEdit.setTextColor(Color.BLACK);
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public final void afterTextChanged(Editable s)
            {
                // 内容为空时重置计数
                String sign = signEdit.getText().toString();
                // Forces the counter to "0/72" whenever the box is empty, in addition to the count
                // the filter writes.
                if (StringUtil.isEmpty(sign))
                {
                    lengthText.setText("0/72");
                }

            }
        });

        // 返回时提交签名
        setOnBackListener(new EventListener()
        {
            @Override
            public final void onEvent(EventObject eventObject)
            {
                // The back listener takes the same path as the title button, so a changed
                // signature is returned whichever way the user leaves.
                submitSignature();
            }
        });
    }

    /**
     * Only calls the parent; no extra work happens on close.
     */
    @Override
    public void finish()
    {
        super.finish();
    }

    // 输入框文字的最大长度
    InputFilter lengthFilter      = new InputFilter()
                                  {

                                      // Runs before every edit. The return value replaces the
                                      // inserted text: an empty string rejects it, and returning
                                      // source unchanged accepts it.
                                      @Override
                                      public final CharSequence filter(CharSequence source, int start,
                                                                 int end, Spanned dest, int dstart,
                                                                 int dend)
                                      {
                                          try
                                          {
                                              // The current text is counted without the span
                                              // being replaced. At 70 bytes, one more Chinese
                                              // character makes 72 and is accepted; a second makes
                                              // 74 and is rejected.
                                              int destTotal = dest.toString().getBytes("GB18030").length
                                                      - dest.subSequence(dstart, dend).toString()
                                                              .getBytes("GB18030").length;
                                              int sourceTotal = source.toString()
                                                      .getBytes("GB18030").length;

                                              // The whole insertion is dropped, not trimmed. For
                                              // example, with 66 bytes in the box, pasting ten
                                              // ASCII characters gives 76, so none of them are
                                              // added and the counter stays as it was.
                                              if (destTotal + sourceTotal > 72)
                                              {

                                                  // The counter is not updated on rejection because
                                                  // the text does not change.
                                                  source = "";
                                              } else
                                              {
                                                  lengthText.setText(destTotal + sourceTotal
                                                          + "/72");
                                                  // A pure deletion comes in with an empty source;
                                                  // returning an empty slice of dest accepts it, and
                                                  // the counter above already shows the reduced total.
                                                  if (source.length() <= 0)
                                                  {
                                                      if (dend - dstart > 0)
                                                      {
                                                          source = dest.subSequence(dstart,
                                                                                    dstart);
                                                      }
                                                  }
                                              }
                                          } catch (UnsupportedEncodingException e)
                                          {
                                              e.printStackTrace();
                                              // If the encoding cannot be used, every edit is
                                              // rejected.
                                              source = "";
                                          }

                                          return source;
                                      }
                                  };
    // 显示长度文本
    TextView           lengthText;
    String             originalSignature;

    /**
     * Anonymous Handler on the main thread; case 3 just shows a message, while case 20 also
     * updates the cached user info when the text matches the success string.
     */
    private Handler    handler            = new Handler()
                                          {

                                              @Override
                                              public final void handleMessage(Message msg)
                                              {
                                                  super.handleMessage(msg);
                                                  switch (msg.what)
                                                  {
                                                      // Dismisses and clears the loading dialog first so a
                                                      // later message does not dismiss it twice.
                                                      case 3:
                                                          if (loadingDialog != null)
                                                          {
                                                              loadingDialog.dismiss();
                                                              loadingDialog = null;
                                                          }
                                                          String res = (String) msg.obj;
                                                          MessageUtil.cancelToast();
                                                          MessageUtil.showToast(res);
                                                          break;
                                                      // Only the exact success text "话题发布成功" stores the
                                                      // current box text as the signature and broadcasts a
                                                      // user-info refresh; any other text is only shown as
                                                      // a toast.
                                                      case 20:
                                                          if (loadingDialog != null)
                                                          {
                                                              loadingDialog.dismiss();
                                                              loadingDialog = null;
                                                          }
                                                          res = (String) msg.obj;
                                                          // The text stored is whatever the box holds when the
                                                          // message arrives, not the text that was sent.
                                                          if ("话题发布成功".equals(res))
                                                          {
                                                              ApplicationBase.userInfo.setSigntext(signEdit.getText()
                                                                      .toString());
                                                              AppBroadcasts.sendUserInfoRefresh(SetSignatureActivity.this,
                                                                                                ApplicationBase.userInfo);
                                                          }
                                                          MessageUtil.cancelToast();
                                                          MessageUtil.showToast(res);
                                                          break;
                                                      default:
                                                          break;
                                                  }
                                              }
                                          };

    /**
     * 提交个性签名修改
     */
    private void submitSignature()
    {
        // Empty text or text equal to the original closes with no result set, so the caller sees
        // no change; for example, clearing the box and leaving does not remove the signature.
        String editText = signEdit.getText().toString();
        if (StringUtil.isEmpty(editText))
        {
            finish();
        } else
        {
            // equals is called on the non-empty edit text, so a null originalSignature just counts
            // as different.
            if (editText.equals(originalSignature))
            {
                finish();
            } else
            {
                // Result code 3 with the "signature" extra is what the caller receives; finish
                // follows immediately so the result is delivered.
                Intent intent = new Intent(SetSignatureActivity.this, UserBaseInfoActivity.class);
                intent.putExtra("signature", editText);
                setResult(3, intent);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Both the left button and its surrounding layout submit; rightButton is registered with
        // this listener but has no branch, so it does nothing.
        switch (v.getId())
        {
            case R.id.rl_button_left:
            case R.id.button_left:
                submitSignature();
                break;
            default:
                break;
        }

    }

    /**
     * Task 8 supplies a "result" list of topic strings; other task ids are ignored.
     */
    @Override
    public final void onResult(int taskID, Map<String, Object> data)
    {
        switch (taskID)
        {
            case 8:
                // The cast is unchecked; if "result" is missing, the list becomes null and no
                // button changes.
                hotTopics = (List<String>) data.get("result");
                if (hotTopics != null)
                {
                    if (hotTopics != null)
                    {
                        // Fills only as many buttons as there are entries, so a list of two leaves
                        // the third button's text as it was; entries after the third are not
                        // shown.
                        if (hotTopics.size() > 0)
                        {
                            hotTopic1.setText(hotTopics.get(0));
                        }
                        if (hotTopics.size() > 1)
                        {
                            hotTopic2.setText(hotTopics.get(1));
                        }
                        if (hotTopics.size() > 2)
                        {
                            hotTopic3.setText(hotTopics.get(2));
                        }
                    }
                }

                break;
            default:
                break;
        }
    }
}
