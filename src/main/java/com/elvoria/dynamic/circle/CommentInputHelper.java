/*
 * Ties a bottom comment box to a list of posts. Tapping send hands the current post, the selected
 * positions and the two users to a BlogEventListener as event 107, then hides the box and
 * keyboard. scrollToSelection places the selected row just above the keyboard and input box, while
 * getInputText and clearInput read and reset the typed text.
 */
package com.elvoria.dynamic.circle;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.dynamic.entity.BlogEntity;
import com.elvoria.dynamic.view.MyBlogActivity;
import com.elvoria.user.model.UserInfo;

/**
 * 用于处理底部输入框提交评论等操作
 *
 */
public final class CommentInputHelper {
    private Context context;
    private int selectedPosition;
    private int selectedSubPosition;
    private int statusBarHeight;
    private int extraOffset;
    private UserInfo targetUser;
    private UserInfo replyUser;
    private View editTextBody;
    private View sendButton;
    private EditText editText;
    private ListView listView;
	private BlogEventListener sendListener;
    private BlogEntity blog = null;
    
    public CommentInputHelper(Context ctx, View editBody, EditText edit, View sendBt) {
        this.context = ctx;
        this.editTextBody = editBody;
        this.editText = edit;
        this.sendButton = sendBt;
        
        /** 点击发送，提交评论并隐藏输入框 */
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendListener != null) {
                    // The receiver gets positions as {selectedPosition, selectedSubPosition} and
                    // users as {replyUser, targetUser}, so it must read them by these indexes.
                    int[] intArray = new int[] {selectedPosition, selectedSubPosition};
                    UserInfo[] userArray = new UserInfo[] {replyUser, targetUser};
                    sendListener.onEvent(107, blog, intArray, userArray);
                }

                // The box is hidden after every tap, whether or not a listener is set.
                hideEditBody();
            }
        });
    }

    public final void setListView(ListView lView) {
        listView = lView;
    }
    
    /** 计算偏移量，滚至回复位置 */
    public final void scrollToSelection() {
        // The context must be a MyBlogActivity or the cast throws. The row top goes at the space
        // left above keyboard and input: screen 1920, status bar 60, keyboard 800 and edit box 120
        // give an offset of 940, plus extraOffset when selectedSubPosition is 1.
        int kHeight = ((MyBlogActivity)context).keyboardHeight;
        int editHeight = ((MyBlogActivity)context).getEditHeight();
        int listViewOffset = (((MyBlogActivity)context).getScreenHeight() - statusBarHeight - kHeight - editHeight);
        if (selectedSubPosition == 1) {
            listViewOffset += extraOffset;
        }
        if (listView != null) {
            listView.setSelectionFromTop(selectedPosition, listViewOffset);
        }
    }
    
    /** 隐藏输入框及输入法 */
    public final void hideEditBody() {
        if (editTextBody != null) {
            editTextBody.setVisibility(View.GONE);
            // Assumes editText is set whenever editTextBody is, because it is dereferenced without
            // a check.
            DeviceUtils.hideKeyboardDelayed(editText.getContext(), editText);
        }
    }
    
    public final String getInputText() {
        String inputText = "";
        if (editText != null) {
            inputText = editText.getText().toString();
        }
        
        return inputText;
    }
    
    public final void clearInput() {
        if (editText != null) {
            editText.setText("");
        }
    }
}
