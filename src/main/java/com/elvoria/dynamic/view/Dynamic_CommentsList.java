/*
 * Shows one post's list of comments, likes or mentions, chosen by the "type" extra, and lets the
 * user reply to, post and delete comments. On start it first shows the cached first page and then,
 * if the network is up, requests page 0 from the server. A pull from the start reloads from offset
 * 0, and a pull from the end or a load-more appends the next page of 20. The fields pageOffset,
 * loading and the comments list are shared by the pull handlers, loadComments, parseComments, the
 * handler and the adapter. Send and delete results go to the server and are broadcast as count and
 * list events, and CommentReceiver reloads page 0 on certain broadcasts. onDestroy cancels the
 * pending list request and unregisters the receiver.
 */
package com.elvoria.dynamic.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvoria.control.tools.RefreshLoadProcessBar;
import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.common.dialog.CustomizeDialog;
import com.elvoria.common.dialog.CustomzieHelp;
import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.common.dialog.MenuItem;
import com.elvoria.common.util.KeyboardUtil;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshBase;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshBase.Mode;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshListView;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.util.StringUtil;
import com.elvoria.dynamic.blog.CommentsAdapter;
import com.elvoria.dynamic.entity.CommentsInfo;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.model.net.parse.JsonUtil;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.elvoria.view.BaseActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;
import com.elvoria.model.broadcast.AppBroadcasts;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * All screen state lives in fields. The network callbacks, dialogs and receiver below read and
 * write these same fields instead of passing values to each other.
 */
public class Dynamic_CommentsList extends BaseActivity {

    private ListView listView;
    private Button leftButton;
    private PullToRefreshListView pullRefreshList;
    /**
     * pageOffset counts pages of 20 already loaded from the server, and the request offset is
     * pageOffset × 20. After two successful loads, for example, the next load-more asks for offset
     * 40. fetchedCount holds the size of the last parsed "data" array.
     */
    private int pageOffset, fetchedCount;
    private ScrollView nullLayout;
    /**
     * Read from the "dy_uid" extra. It is only handed to the adapter.
     */
    private String dynamicUid;
    private boolean initialized = false;
    /**
     * A scratch reference used while parsing rows. Each row gets a fresh instance, so the list
     * never holds the same object twice.
     */
    private CommentsInfo currentComment;

    /**
     * The same LinkedList instance is given to the adapter at construction and again through
     * setComments. It is cleared on a first-page load, appended on load-more, and edited by delete
     * and send.
     */
    LinkedList<CommentsInfo> comments;
    CommentsAdapter adapter;
    /**
     * Values 0–2 pick the title. Value 1 picks the likes endpoint, and 0 or 2 pick the replyto
     * parameter. Value 3 is the only one for which updateInputVisibility shows the input bar and a
     * sent comment is inserted into the list locally.
     */
    int type;

    /**
     * blogId starts as the "dy_id" extra but is replaced when replying to a row. commentCount is
     * the post's total as a string, first from extras and later from the server "count". The
     * current* fields describe the logged-in user for building local rows. The replyTo* fields
     * hold the reply target and are reset to "" after a successful send.
     */
    String blogId, commentCount, currentUserId, currentNickname, currentAvatar, currentAvatarVerify, currentVipLevel, replyToUserId, replyToNickname;
    /**
     * The text actually sent, after any reply mention is stripped. The send callback reads it
     * again to build the locally inserted row.
     */
    String pendingContent = "";
    /**
     * Gives a month-day hour:minute label for the refresh header. It is only used inside the
     * synchronized updateRefreshTime.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    EditText inputEdit;
    Button sendButton;
    LinearLayout inputLayout;
    TextView textLengthView;
    private CommentReceiver receiver;
    /**
     * Stays 0 while the input is within 140 characters and goes negative by the overflow. For
     * example, 150 characters give -10. Sending requires a value of 0 or more.
     */
    int remainingChars = 0;
    /**
     * Holds only the latest list request so that onDestroy can cancel it. Delete and send requests
     * are not kept here.
     */
    private Callback.Cancelable requestHandle = null;

    /**
     * Keeps a second list request from starting while one is running, and volatile makes its
     * writes visible across threads. Every callback of the list request clears it.
     */
    private volatile boolean loading = false;// 是否正在加载

    /**
     * Set when a publish request starts. It is cleared in onSuccess, onCancelled, onFinished and
     * on the validation toasts, so a second tap while a post is running sends nothing.
     */
    boolean sending = false;//发送中,那么不再进行发送的请求

    /**
     * The order matters: the comments list and the adapter must exist before parseComments runs,
     * because parsing adds rows to the list and then asks the handler to push them to the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments_list);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        blogId = intent.getStringExtra("dy_id");
        commentCount = intent.getStringExtra("dy_comments");
        dynamicUid = intent.getStringExtra("dy_uid");
        // The user id comes from stored preferences. The profile fields stay null when
        // ApplicationBase.userInfo is null, and locally built rows then carry nulls.
        currentUserId = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
        if (ApplicationBase.userInfo != null) {
            currentNickname = ApplicationBase.userInfo.getNickname();
            currentAvatar = ApplicationBase.userInfo.getAvatar();
            currentAvatarVerify = ApplicationBase.userInfo.getAvatar_verify();
            currentVipLevel = ApplicationBase.userInfo.getVip_level();
        }

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        // Only types 0, 1 and 2 set a title. Any other type keeps the layout's default text.
        if (type == 0) {
            titleTextView.setText("所有评论");
        } else if (type == 1) {
            titleTextView.setText("所有赞");
        } else if (type == 2) {
            titleTextView.setText("所有@");
        }

        inputLayout = (LinearLayout) this.findViewById(R.id.layout_input);
        leftButton = (Button) this.findViewById(R.id.leftButton);
        textLengthView = (TextView) this.findViewById(R.id.tv_textlength);//显示字数
        sendButton = (Button) this.findViewById(R.id.sendbutton);
        // The send button starts with the disabled look until the text watcher sees input.
        sendButton.setClickable(false);
        sendButton.setPressed(false);
        sendButton.setBackgroundResource(R.drawable.btn_text_color_canot_select);
        leftButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        inputEdit = (EditText) this.findViewById(R.id.et_input_text);
        nullLayout = (ScrollView) this.findViewById(R.id.ll_null_layout);
        nullLayout.setVisibility(View.GONE);

        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence img, int start, int before, int count) {
                if (img != null && img.length() > 0) {
                    int zinputCount = img.length();
                    sendButton.setClickable(true);
                    sendButton.setPressed(true);
                    sendButton.setBackgroundResource(R.drawable.btn_text_bg);
                    if (zinputCount > 140) {
                        textLengthView.setVisibility(View.VISIBLE);
                        remainingChars = 140 - zinputCount;
                        textLengthView.setText(remainingChars + "");
                    } else {
                        remainingChars = 0;
                        textLengthView.setVisibility(View.GONE);
                    }
                } else {
                    remainingChars = 0;
                    textLengthView.setVisibility(View.GONE);
                    sendButton.setClickable(false);
                    sendButton.setPressed(false);
                    sendButton.setBackgroundResource(R.drawable.btn_text_color_canot_select);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both listener objects defined below are handed to the pull-to-refresh view here.
        // Mode.PULL_FROM_START is passed before the first load.
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.lv_comments_list);
        listView = pullRefreshList.k();
        pullRefreshList.a();
        pullRefreshList.a(refreshListener);
        pullRefreshList.a(Mode.PULL_FROM_START);
        pullRefreshList.a(loadMoreListener);

        // The list is created before the adapter so that the adapter and this activity share one
        // instance.
        comments = new LinkedList<CommentsInfo>();
        adapter = new CommentsAdapter(this, type, dynamicUid, comments, commentActionListener);
        listView.setAdapter(adapter);
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setBackgroundColor(0x00000000);
        listView.setDivider(null);
        // Any finger drag over the list hides the keyboard. Returning false leaves the touch to
        // the list, so scrolling still works.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        KeyboardUtil.hideKeyboard(Dynamic_CommentsList.this, inputEdit);

                        break;
                }
                return false;
            }
        });

        // With pageOffset at 0 and no body, this reads the JSON cached for blogId+type and shows
        // it at once. Source 0 neither bumps the page nor broadcasts the count, so the network
        // load that follows still replaces the list.
        parseComments(null, null, 0);
        // Without a network, only the cached page is shown.
        if (NetworkUtil.hasNetwork()) {
            loadComments(0);
        }
        receiver = new CommentReceiver();
        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction("com.telrivio.dynamic.newopreate.commentlist.action");
        // Registering with AppBroadcasts.PERMISSION means that only senders holding that
        // permission reach this receiver. It is unregistered in onDestroy.
        registerReceiver(receiver, myFilter, AppBroadcasts.PERMISSION, null);


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs from every list-request callback, so it runs whether the load succeeded, failed or was
     * cancelled. It formats the current time and passes it to the view. It then calls q() at once
     * if the view is in PULL_FROM_END mode, otherwise 1200 ms later, and finally passes Mode.BOTH.
     */
    private synchronized void updateRefreshTime() {
        if (pullRefreshList != null) {
            long currTime = System.currentTimeMillis();
            String timeStr = "";
            if (currTime != 0L) {
                timeStr = dateFormat.format(new Date(currTime));
            }
            pullRefreshList.i().a(timeStr);// 更新时间
            PullToRefreshListView.b = 2;
            if (pullRefreshList.j() == Mode.PULL_FROM_END) {
                pullRefreshList.q();
            } else {
                // The runnable checks pullRefreshList for null again, because onDestroy clears the
                // field and the delay can end after that.
                pullRefreshList.postDelayed(new Runnable() {
                    public void run() {
                        if (pullRefreshList != null) {
                            pullRefreshList.q();
                        }
                    }
                }, 1200);
            }
            pullRefreshList.a(Mode.BOTH);// 是否允许上拉加载、上拉刷新、下拉加载
        }
    }

    /**
     * a() reloads from page 0, which resets pageOffset, and b() appends the next page. Each sets
     * loading before calling loadComments, so a gesture made while a request is running is
     * ignored.
     */
    PullToRefreshBase.c<ListView> refreshListener = new PullToRefreshBase.c<ListView>() {
        @Override
        public void a() {
            if (!loading) {
                loading = true;
                pullRefreshList.a(Mode.PULL_FROM_START);
                pullRefreshList.b(true);
                loadComments(0);
            }
        }

        @Override
        public void b() {
            // 上啦加载
            if (loading == false) {
                loading = true;
                pullRefreshList.a(Mode.PULL_FROM_END);
                pullRefreshList.b(true);
                loadComments(1);
            }
        }
    };

    /**
     * Does the same next-page load as refreshListener.b(), under the same loading guard.
     */
    PullToRefreshBase.a_2 loadMoreListener = new PullToRefreshBase.a_2() {
        @Override
        public void a() {
            if (!loading) {
                loading = true;
                pullRefreshList.a(Mode.PULL_FROM_END);
                pullRefreshList.b(true);
                loadComments(1);
            }
        }
    };

    /**
     * A direction of 0 resets pageOffset and loads the first page, while any other value keeps the
     * current page. It posts blog_id, offset = pageOffset × 20, limit 20 and, for types 0 and 2,
     * replyto. For example, pageOffset 2 with direction 1 sends offset 40.
     */
    private void loadComments(int direction) {
        if (!loading) {
            loading = true;
        }


        String url;
        // Type 1 (likes) uses the praise list endpoint, and every other type uses the comment list
        // endpoint.
        if (type != 1) {
            url = "http://api.example/comment_list.php";
        } else {
            url = "http://api.example/praises_list.php";
        }
        RequestParams params = new RequestParams(url);
        HttpHelper.applyRequestParams(params);
        params.addBodyParameter("blog_id", blogId);
        if (direction == 0) {
            // This assignment only runs when direction is 0, so it sets pageOffset back to 0.
            pageOffset = direction;
        }
        params.addBodyParameter("offset", String.valueOf(pageOffset * 20));
        params.addBodyParameter("limit", "20");
        // Type 2 sends replyto 1 and type 0 sends replyto 0. No replyto is sent for other types.
        if (type == 2) {
            params.addBodyParameter("replyto", String.valueOf(1));
        } else if (type == 0) {
            params.addBodyParameter("replyto", String.valueOf(0));
        }
        // The handle is kept so that onDestroy can cancel a request still in flight.
        requestHandle = x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(final String callback) {
                // Only a response with errno 0 is parsed. An empty body, unparseable JSON or a
                // non-zero errno ends the load and leaves the list unchanged.
                if (StringUtil.isNotEmpty(callback)) {
                    JSONObject data = JsonUtil.parse(callback);
                    if (data != null) {
                        int errno = data.optInt("errno");
                        if (errno == 0) {
                            PullToRefreshListView.b = 2;
                            // pageOffset is checked before parseComments increments it, so only
                            // page-0 responses are cached under blogId+type for the next opening.
                            if (pageOffset == 0) {
                                SharedPrefs.setDynamicListId(blogId + type, callback);
                            }
                            parseComments(callback, data, 1);
                        } else {
                            PullToRefreshListView.b = 1;
                        }
                    } else {
                        PullToRefreshListView.b = 1;
                    }
                } else {
                    PullToRefreshListView.b = 1;
                }
                // onFinished repeats the same cleanup, so these fields are reset however the
                // request ends.
                loading = false;
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.GONE);
                }
                updateRefreshTime();
                if (pullRefreshList != null) {
                    pullRefreshList.a(com.elvoria.common.view.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                PullToRefreshListView.b = 1;
                loading = false;
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.GONE);
                }
                updateRefreshTime();
                // After a failed first-page load, type 3 still gets the input bar, so the user can
                // comment even with nothing loaded.
                if (pageOffset == 0) {
                    updateInputVisibility();
                }
                if (pullRefreshList != null) {
                    pullRefreshList.a(com.elvoria.common.view.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
                }
                HttpHelper.resolveErrorCode(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                PullToRefreshListView.b = 1;
                loading = false;
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.GONE);
                }
                updateRefreshTime();
                if (pullRefreshList != null) {
                    pullRefreshList.a(com.elvoria.common.view.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
                }
            }

            @Override
            public void onFinished() {
                // The same reset as the other callbacks: it clears loading and puts the pull view
                // back to Mode.BOTH.
                PullToRefreshListView.b = 1;
                loading = false;
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.GONE);
                }
                updateRefreshTime();
                if (pullRefreshList != null) {
                    pullRefreshList.a(com.elvoria.common.view.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
                }
            }
        });

    }

    /**
     * Turns a list response into rows. Source 1 means network data and source 0 means cached data.
     * A first page replaces the list and later pages append to it.
     */
    private void parseComments(String callback, JSONObject jsonRoot, int source) {
        // The cache is only a fallback for page 0. A later page with no body does nothing.
        if (StringUtil.isEmpty(callback) && pageOffset == 0) {
            callback = SharedPrefs.getDynamicListId(blogId + type);
        }
        if (!StringUtil.isEmpty(callback)) {
            // fromNet decides between replacing and appending the list. It is computed before
            // pageOffset is bumped below, so page 0 clears the list and every later page appends.
            boolean fromNet = true;
            if (pageOffset != 0) {
                fromNet = false;
            }
            if (jsonRoot == null) {
                jsonRoot = JsonUtil.parse(callback);
            }

            // The count is only taken from network data and broadcast only when it changed. For
            // example, extras "5" and server "6" set commentCount to "6" and broadcast it.
            if (source == 1) {
                String tempcomments = jsonRoot.optString("count");
                if (StringUtil.isNotEmpty(tempcomments) && !tempcomments.equals(commentCount)) {
                    commentCount = tempcomments;
                    broadcastCommentCount(String.valueOf(commentCount));
                }
            }

            JSONArray commentArray = jsonRoot.optJSONArray("data");
            if (commentArray != null) {
                fetchedCount = commentArray.length();
                // For a non-empty page it bumps the page (network only), clears the list if this
                // is the first page, then appends each row.
                if (fetchedCount > 0) {

                    if (source == 1) {
                        pageOffset++;//如果是从网络加载,自加1页
                    }
                    if (fromNet) {
                        if (comments != null) {
                            try {
                                comments.clear();
                            } catch (Exception e) {

                            }
                        }

                    }
                    for (int i = 0; i < fetchedCount; i++) {
                        JSONObject singleComments = commentArray.optJSONObject(i);
                        if (singleComments != null) {
                            currentComment = new CommentsInfo();
                            currentComment.id = singleComments.optString("id");
                            // Rows without an id are dropped, so the list can end up shorter than
                            // fetchedCount.
                            if (StringUtil.isNotEmpty(currentComment.id)) {
                                currentComment.content = singleComments.optString("content");
                                currentComment.userid = singleComments.optString("userid");
                                currentComment.blog_id = singleComments.optString("blog_id");
                                currentComment.dateline = singleComments.optString("dateline");
                                currentComment.avatar = singleComments.optString("avatar");
                                currentComment.avatar_verify = singleComments.optString("avatar_verify");
                                currentComment.nickname = singleComments.optString("nickname");
                                currentComment.vip_level = singleComments.optString("vip_level");
                                currentComment.replyto_userid = singleComments.optString("replyto_userid");
                                currentComment.replyto_nickname = singleComments.optString("replyto_nickname");
                                currentComment.dynamicPicUrl = singleComments.optString("picture");
                                comments.add(currentComment);
                            }
                        }
                    }
                    updateInputVisibility();
                    // Message 1 makes the handler push the updated list to the adapter.
                    this.handler.sendEmptyMessage(1);
                } else {
                    // An empty page only matters at page 0. An empty network response clears the
                    // list, because the post now has no items, and refreshes the adapter, while an
                    // empty cache leaves the list as it is. An empty load-more leaves both
                    // pageOffset and the list unchanged.
                    if (pageOffset == 0) {
                        if (source == 1) {
                            if (fromNet) {
                                if (comments != null) {
                                    try {
                                        comments.clear();
                                    } catch (Exception e) {

                                    }
                                }
                            }
                            this.handler.sendEmptyMessage(1);
                        }
                        updateInputVisibility();
                    }

                }
            }
        }
    }

    /**
     * Handles only message 1, which hands the shared list to the adapter again so it redraws.
     */
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    if (adapter != null) {
                        adapter.setComments(comments);
                    }
                    break;
            }
        }
    };
    /**
     * Receives row actions from the adapter and the long-press menu. Tag 0 is reply, 1 opens the
     * commenter's profile, 2 opens the reply target's profile, 3 opens the menu and 4 opens the
     * post details.
     */
    private BlogEventListener commentActionListener = new BlogEventListener() {

        @Override
        public void onEvent(int eventTag, Object currentModel) {
            if (eventTag == 0) {
                // 回复该评论
                CommentsInfo commentsInfo = (CommentsInfo) currentModel;
                if (commentsInfo != null) {
                    replyToUserId = commentsInfo.userid;
                    replyToNickname = commentsInfo.nickname;
                    // The mention goes into the hint, not the text. The send logic only strips
                    // "@nick" if the user actually typed it.
                    String comments = "回复@".concat(replyToNickname).concat(":");
                    inputEdit.setHint(comments);
                    KeyboardUtil.showKeyboard(Dynamic_CommentsList.this, inputEdit);
                    // The next send will go to the post this comment belongs to, not to the one
                    // this screen was opened with.
                    blogId = commentsInfo.getBlog_id();
                    if (inputLayout.getVisibility() == View.GONE) {
                        inputLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else if (eventTag == 1) {
                // 查看评论者资料
                CommentsInfo commentsInfo = (CommentsInfo) currentModel;
                if (commentsInfo != null && StringUtil.isNotEmpty(commentsInfo.userid)) {
                    Intent intent = new Intent(Dynamic_CommentsList.this, UserInfoDetailActivity.class);
                    intent.putExtra("userid", commentsInfo.userid);
                    openActivity(intent);
                }
            } else if (eventTag == 2) {
                // 查看被回复者资料
                CommentsInfo commentsInfo = (CommentsInfo) currentModel;
                if (commentsInfo != null && StringUtil.isNotEmpty(commentsInfo.replyto_userid)) {
                    Intent intent = new Intent(Dynamic_CommentsList.this, UserInfoDetailActivity.class);
                    intent.putExtra("userid", commentsInfo.replyto_userid);
                    openActivity(intent);
                }
            } else if (eventTag == 3) {
                final CommentsInfo commentsInfo = (CommentsInfo) currentModel;
                if (commentsInfo != null) {
                    // The menu offers reply and view for every type. Delete is added only in the
                    // comments mode, type 0.
                    ArrayList<MenuItem> menuList = new ArrayList<MenuItem>(4);
                    menuList.add(new MenuItem(0, "回复"));
                    menuList.add(new MenuItem(1, "查看"));
                    if (type == 0) {
                        menuList.add(new MenuItem(2, "删除"));
                    }
                    MenuDialog dialog = new MenuDialog(Dynamic_CommentsList.this);
                    dialog.initView();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setItems(menuList);
                    dialog.setData(commentsInfo);
                    dialog.setActionListener(new MenuDialog.ActionDialogListener() {
                        @Override
                        public void onMenuItemClick(int MenuId, final MenuDialog thisDiaLogs) {
                            CommentsInfo currentInbox = (CommentsInfo) thisDiaLogs.getData();
                            switch (MenuId) {
                                case 0:
                                    // Reply goes through the same event-0 path as a direct tap.
                                    commentActionListener.onEvent(0, currentInbox);
                                    break;
                                case 1:
                                    Intent intent = new Intent(Dynamic_CommentsList.this, Dynamic_Details_Activity.class);
                                    intent.putExtra("blogid", currentInbox.getBlog_id());
                                    startActivity(intent);
                                    break;
                                case 2:
                                    final String commentId = currentInbox.getId();
                                    if (StringUtil.isNotEmpty(commentId)) {
                                        // Deletes by comment_id with a GET. The local list is only
                                        // changed after the server answers with errno 0.
                                        RequestParams params = new RequestParams("http://api.example/comment_delete.php");
                                        HttpHelper.applyRequestParams(params);
                                        params.addBodyParameter("comment_id", commentId);
                                        x.http().get(params, new Callback.CommonCallback<String>() {

                                            @Override
                                            public void onCancelled(Callback.CancelledException arg0) {
                                            }

                                            @Override
                                            public void onError(Throwable ex, boolean isOnCallback) {
                                                HttpHelper.resolveErrorCode(ex);
                                            }

                                            @Override
                                            public void onFinished() {
                                            }

                                            @Override
                                            public void onSuccess(String result) {
                                                if (StringUtil.isNotEmpty(result)) {
                                                    JSONObject jsonRoot = JsonUtil.parse(result);
                                                    // The default of -1 means a missing or unparseable
                                                    // errno counts as a failure.
                                                    int resultCode = JsonUtil.getInt(jsonRoot, "errno", -1);
                                                    if (resultCode == 0) {
                                                        if (comments != null && comments.size() > 0) {
                                                            final int commentCount = comments.size();
                                                            CommentsInfo currentModel = null;
                                                            // Removes the first row whose id matches and stops
                                                            // there.
                                                            for (int i = 0; i < commentCount; i++) {
                                                                currentModel = comments.get(i);
                                                                if (currentModel != null && currentModel.getId().equals(commentId)) {
                                                                    try {
                                                                        comments.remove(i);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    break;
                                                                }
                                                            }
                                                            // After the loop, currentModel is the last row
                                                            // examined. It is set to null when that row is not
                                                            // the deleted one, and broadcastCommentEvent then
                                                            // skips the broadcast because it ignores null.
                                                            if (currentModel != null && !currentModel.getId().equals(commentId)) {
                                                                currentModel = null;
                                                            }
                                                            // The new total is the stored count minus 1, and
                                                            // never below 0. "5" becomes "4" and "0" stays "0".
                                                            // If the stored count is not a number, the remaining
                                                            // list size is used.
                                                            int totalCount = comments.size();
                                                            try {
                                                                totalCount = Integer.valueOf(Dynamic_CommentsList.this.commentCount) - 1;
                                                            } catch (Exception e) {
                                                            }
                                                            String comments_strs = String.valueOf(Math.max(totalCount, 0));
                                                            if (!Dynamic_CommentsList.this.commentCount.equals(comments_strs)) {
                                                                Dynamic_CommentsList.this.commentCount = comments_strs;
                                                                broadcastCommentCount(String.valueOf(Dynamic_CommentsList.this.commentCount));
                                                            }

                                                            // Event tag 3 tells listeners that a row was
                                                            // deleted.
                                                            broadcastCommentEvent(currentModel, 3);

                                                            if (adapter != null) {
                                                                adapter.setComments(comments);
                                                            }
                                                            // When the list becomes empty, updateInputVisibility
                                                            // still shows the input bar for type 3.
                                                            if (comments.size() == 0) {
                                                                updateInputVisibility();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    dialog.show();
                }
            } else if (eventTag == 4) {
                // 查看动态详情
                CommentsInfo commentsInfo = (CommentsInfo) currentModel;
                if (commentsInfo != null) {
                    Intent intent = new Intent(Dynamic_CommentsList.this, Dynamic_Details_Activity.class);
                    intent.putExtra("blogid", commentsInfo.getBlog_id());
                    startActivity(intent);
                }
            }
        }

        // The four-argument variant does nothing here.
        @Override
        public void onEvent(int eventTag, Object currentModel, Object target,
                      Object result) {

        }
    };
    /**
     * Handles the back button, a reload from the empty-state layout and sending.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.leftButton:
                    Dynamic_CommentsList.this.finish();
                    break;
                case R.id.ll_null_layout:
                    if (pullRefreshList != null) {
                        pullRefreshList.b(true);
                    }
                    loadComments(0);
                    break;
                case R.id.sendbutton:
                    //发送
                    if (remainingChars >= 0) {
                        String editText = inputEdit.getText().toString();
                        if (StringUtil.isNotEmpty(editText) && !sending) {
                            sending = true;
                            String titles = null;
                            String filter2 = null;
                            if (StringUtil.isNotEmpty(replyToNickname)) {
                                filter2 = "@" + replyToNickname + ":";
                                titles = "@" + replyToNickname;
                            }
                            // Text that is only the reply mention is rejected. With nickname
                            // "Ann", both "@Ann:" and "@Ann" show the "please write a comment"
                            // toast.
                            if ((!StringUtil.isEmpty(filter2) && filter2.equals(editText)) || (!StringUtil.isEmpty(titles) && titles.equals(editText))) {
                                ToastHelper.showToast(Dynamic_CommentsList.this, "请填写评论内容", 1);
                                sending = false;
                            } else {
                                // String.replace removes every "@nick:" occurrence, or every
                                // "@nick" when the colon form is absent. For example, "@Ann:hello"
                                // sends "hello". If nothing is left after stripping, the
                                // empty-content toast is shown.
                                if (StringUtil.isNotEmpty(replyToNickname) && editText.indexOf("@".concat(replyToNickname).concat(":")) >= 0) {
                                    pendingContent = editText.replace("@" + replyToNickname + ":", "");
                                } else if (StringUtil.isNotEmpty(replyToNickname) && editText.indexOf("@".concat(replyToNickname)) >= 0) {
                                    pendingContent = editText.replace("@" + replyToNickname, "");
                                } else {
                                    pendingContent = editText;
                                }
                                if (StringUtil.isEmpty(pendingContent)) {
                                    ToastHelper.showToast(Dynamic_CommentsList.this, "请填写评论内容", 1);
                                    sending = false;
                                } else {
                                    RequestParams params = new RequestParams("http://api.example/comment_publish.php");
                                    HttpHelper.applyRequestParams(params);
                                    params.addBodyParameter("blog_id", blogId);
                                    params.addBodyParameter("content", pendingContent);
                                    params.addBodyParameter("replyto_userid", replyToUserId);
                                    x.http().post(params, new Callback.CommonCallback<String>() {

                                        @Override
                                        public void onCancelled(Callback.CancelledException arg0) {
                                            sending = false;
                                        }

                                        @Override
                                        public void onError(Throwable ex, boolean isOnCallback) {
                                            HttpHelper.resolveErrorCode(ex);
                                            // A transport failure shows "发送失败(1)". The sending
                                            // flag is cleared afterwards in onFinished.
                                            Dynamic_CommentsList.this.toast(true).cancel();
                                            Dynamic_CommentsList.this.toast(true).setText("发送失败(1)").show(3);
                                        }

                                        @Override
                                        public void onFinished() {
                                            sending = false;
                                        }

                                        @Override
                                        public void onSuccess(String result) {
                                            sending = false;
                                            if (StringUtil.isNotEmpty(result)) {
                                                JSONObject jsonRoot = JsonUtil.parse(result);
                                                int resultCode = JsonUtil.getInt(jsonRoot, "errno", -1);
                                                String errMsg = JsonUtil.getString(jsonRoot, "content");
                                                // On errno 0 the input is cleared, the hint goes
                                                // back to the plain comment prompt and a success
                                                // toast is shown.
                                                if (resultCode == 0) {
                                                    String commentId = JsonUtil.getString(jsonRoot, "comment_id");
                                                    String dateline = JsonUtil.getString(jsonRoot, "dateline");
                                                    if (inputEdit != null) {
                                                        inputEdit.setText("");
                                                        inputEdit.setHint("写评论");
                                                        Dynamic_CommentsList.this.toast(true).cancel();
                                                        Dynamic_CommentsList.this.toast(true).setText(
                                                                "回复成功").show(2);
                                                    }
                                                    // Only type 3 inserts the new comment at the top of
                                                    // the list. It is built from pendingContent and the
                                                    // current user, with the id and dateline returned by
                                                    // the server.
                                                    if (type == 3) {
                                                        final CommentsInfo addedComments = new CommentsInfo();
                                                        addedComments.id = commentId;
                                                        addedComments.content = Dynamic_CommentsList.this.pendingContent;
                                                        addedComments.userid = Dynamic_CommentsList.this.currentUserId;
                                                        addedComments.nickname = currentNickname;
                                                        addedComments.avatar = currentAvatar;
                                                        addedComments.avatar_verify = currentAvatarVerify;
                                                        addedComments.vip_level = currentVipLevel;

                                                        addedComments.replyto_userid = replyToUserId;
                                                        addedComments.replyto_nickname = replyToNickname;
                                                        addedComments.dateline = dateline;
                                                        addedComments.blog_id = blogId;
                                                        comments.add(0, addedComments);

                                                        int oldvalues = 0;
                                                        try {
                                                            oldvalues = Integer.valueOf(commentCount);
                                                        } catch (Exception e) {

                                                        }
                                                        // The count is increased only when the old value is
                                                        // positive. "7" is broadcast as "8", while "0" or an
                                                        // unparseable count is broadcast as "0".
                                                        broadcastCommentCount(String.valueOf(oldvalues > 0 ? oldvalues + 1 : oldvalues));
                                                        // Event tag 2 tells listeners that a row was added.
                                                        broadcastCommentEvent(addedComments, 2);
                                                        adapter.setComments(comments);
                                                        replyToNickname = "";
                                                        replyToUserId = "";
                                                        pendingContent = "";
                                                        updateInputVisibility();
                                                    }
                                                    // Every successful send clears the reply target, so
                                                    // the next send is a plain comment.
                                                    replyToNickname = "";
                                                    replyToUserId = "";
                                                    KeyboardUtil.hideKeyboard(Dynamic_CommentsList.this, inputEdit);
                                                    // Every successful send also fires this separate
                                                    // broadcast action.
                                                    sendBroadcast(new Intent("com.telrivio.seng.blog.gift.action"));

                                                } else if (StringUtil.isNotEmpty(errMsg)) {
                                                    Dynamic_CommentsList.this.toast(true).cancel();
                                                    Dynamic_CommentsList.this.toast(true).setText(
                                                            "发送失败:(" + errMsg + ")").show(3);
                                                } else {
                                                    Dynamic_CommentsList.this.toast(true).cancel();
                                                    Dynamic_CommentsList.this.toast(true).setText(
                                                            "发送失败(2)").show(3);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        showTextTooLongDialog();
                    }
                    break;
            }
        }
    };
    private RefreshLoadProcessBar loadingBar = null;

    /**
     * Shows a dialog with a single OK button explaining that the text is too long. Its OK handler
     * takes no action.
     */
    protected final void showTextTooLongDialog() {
        CustomizeDialog customizeDialogs = new CustomizeDialog(this);
        customizeDialogs.showLeftMessage("你输入的文字超过了规定的字数,请重新编辑");
        customizeDialogs.setCancelable(true);
        customizeDialogs.setButtonTexts(getString(R.string.dialog_ok), null, null);
        customizeDialogs.setButtons(CustomzieHelp.DialogType.ok, new CustomizeDialog.DialogButtonListener() {

            @Override
            public void onButtonClick(CustomzieHelp.DialogPick pickType, CustomizeDialog thisDialogs, Object Tag1, Object Tag2) {
                if (CustomzieHelp.DialogPick.ok.equals(pickType)) {
                }

            }
        });
        customizeDialogs.show();
    }

    /**
     * Only rl_leftButton finishes the screen; any other id is ignored.
     */
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.rl_leftButton:
                this.finish();
                break;

            default:
                break;
        }
    }

    /**
     * Only ever shows the input bar, and only for type 3; it never hides it.
     */
    final void updateInputVisibility() {
        if (type == 3) {
            if (inputLayout != null) {
                inputLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 广播列表变化
     */
    private void broadcastCommentEvent(CommentsInfo temp_model, int tag) {
        if (temp_model != null) {
            final Intent intent = new Intent("com.telrivio.dynamic.details.action");
            intent.putExtra("event_tag", tag);
            intent.putExtra("blog_info", temp_model);
            sendBroadcast(intent);
        }
    }

    /**
     * 广播评论数量变化
     */
    private void broadcastCommentCount(String temp_com) {
        final Intent intent = new Intent("com.telrivio.dynamic.details.action");
        intent.putExtra("event_tag", 1);
        intent.putExtra("dynamic_nums", temp_com);
        sendBroadcast(intent);
    }

    /**
     * The first Back press finishes the screen directly and returns false without calling super.
     * Key repeats and other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancels the list request if it is still live and unregisters the receiver. Clearing the
     * fields is why the callbacks and delayed runnables check pullRefreshList and adapter for
     * null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        blogId = null;
        inputEdit = null;
        leftButton = null;
        sendButton = null;
        pageOffset = 0;
        listView = null;
        adapter = null;
        pullRefreshList = null;
        loading = false;
        comments = null;
        pendingContent = null;
        loadingBar = null;
        if (requestHandle != null && !requestHandle.isCancelled()) {
            requestHandle.cancel();
        }
        requestHandle = null;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * The "index" extra values 2, 3 and 4 reload from page 0. Any other value, including the -1
     * used when the extra is missing, is ignored.
     */
    private final class CommentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.telrivio.dynamic.newopreate.commentlist.action".equals(intent.getAction())) {
                int dataIndex = intent.getIntExtra("index", -1);
                switch (dataIndex) {
                    case 2:
                    case 3:
                    case 4:
                        loadComments(0);
                        break;

                }
            }
        }
    }

}
