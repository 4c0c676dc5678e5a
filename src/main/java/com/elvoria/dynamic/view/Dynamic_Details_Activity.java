/*
 * Shows one blog post with its author header, pictures, optional voice clip and a pinned list that
 * switches between comments, praises and a watch list. onCreate reads the post or only its id from
 * the Intent, builds the header, shows cached list JSON, then requests the post detail and the
 * first comment page with xUtils HTTP. The callbacks feed parseComments, parsePraises and
 * parseWatchList, which fill LinkedLists that are handed to one DetailCommentsAdapter. A Handler
 * applies UI and sound changes by message code. Posting, deleting and praising update local
 * counters and broadcast them with position so the calling list can sync, while a registered
 * receiver applies changes sent from elsewhere.
 */
package com.elvoria.dynamic.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvoria.chat.activity.ChatActivity;
import com.elvoria.chat.activity.GiftShopActivity;
import com.elvoria.chat.activity.NewChatActivity;
import com.elvoria.control.tools.RefreshLoadProcessBar;
import com.elvoria.common.GsonHolder;
import com.elvoria.common.dialog.CustomizeDialog;
import com.elvoria.common.dialog.CustomzieHelp;
import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.common.dialog.MenuItem;
import com.elvoria.common.dialog.WaitDialog;
import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.common.audio.AudioFocusHelper;
import com.elvoria.common.util.AppDirectories;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.common.util.KeyboardUtil;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshListView;
import com.elvoria.control.pinnedheaderlistview.PinnedHeaderListView;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.EventReporter;
import com.elvoria.control.tools.MediaManager;
import com.elvoria.control.util.NetworkState;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.dynamic.blog.CommentsAdapter;
import com.elvoria.dynamic.blog.DetailCommentsAdapter;
import com.elvoria.dynamic.circle.MultiImageView;
import com.elvoria.dynamic.entity.BlogEntity;
import com.elvoria.dynamic.entity.BlogImageEntity;
import com.elvoria.dynamic.entity.CommentsInfo;
import com.elvoria.dynamic.entity.Pic_Size;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.model.net.parse.JsonUtil;
import com.elvoria.model.album.PhotoNavigator;
import com.elvoria.more.entity.ShareEntity;
import com.elvoria.more.entity.VipImage;
import com.elvoria.more.view.MyInfoActivity;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.elvoria.user.dao.UserGuardDb;
import com.elvoria.user.model.UserGuardInfo;
import com.elvoria.user.model.UserPhotos;
import com.elvoria.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.sjb.audio.AudioPlayer;
import com.dorrerel.tools.SharePreferenceHelp;
import com.elvoria.model.broadcast.AppBroadcasts;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Holds the page state in package-visible fields so the helper classes it constructs with this
 * (scroll listener, menu listeners, HTTP callbacks) can read and write it directly.
 */
public class Dynamic_Details_Activity extends BaseActivity
{
  private TextView tab1TextView;
  private TextView tab2TextView;
  private LinearLayout tabListLayout1;
  private LinearLayout tabListLayout2;
  private MultiImageView multiImageView;
  LinearLayout footerLayout;
  LinearLayout refreshLayout;
  private TextView refreshTextView;
  TextView descriptionView;
  private RelativeLayout soundLayout;
  private ImageView soundIcon;
  private ImageView soundAnimView;
  private TextView publishTimeView;
  private TextView nameView;
  private RelativeLayout genderLayout;
  private TextView ageView;
  private ImageView avatarView;
  private ImageView carView;
  private ImageView photoPointView;
  private ImageView vipView;
  private SeekBar voicePlaySeekBar;
  private DetailsReceiver detailsReceiver;
  /**
   * Scroll offset used by parsePraises to reselect a row after a non-initial page loads; one is
   * added because the header view occupies list index 0.
   */
  int listScrollPos;
  /**
   * Comment-tab counterpart of listScrollPos, read by parseComments when paramInt2 is non-zero.
   */
  int listScrollPosTab;
  int pendingScrollPos;
  /**
   * Set once an empty comment page arrives from the network, marking that no further comment pages
   * exist.
   */
  boolean commentsEnd;
  boolean watchListEnd;
  boolean needsRefresh;
  /**
   * Set when a praise page comes back empty; event 202 skips the initial praise load when this is
   * set and praisePage is still 0.
   */
  boolean praisesEnd;
  PullToRefreshListView commentListView;
  /**
   * Comment rows for tab 0, shared by reference with commentAdapter; parseComments replaces or
   * appends, addLocalComment prepends and removeComment deletes.
   */
  LinkedList<CommentsInfo> comments;
  /**
   * Comment total kept as text; it comes from the blog entity, from the server's count field, and
   * from local +1 and -1 adjustments.
   */
  String commentCount;
  private String shareCount;
  String praiseCount;
  WaitDialog loadingDialog;
  private RefreshLoadProcessBar loadingBar;
  private PullToRefreshListView praiseListView;
  private CommentsAdapter listAdapter;
  private LinkedList<CommentsInfo> praises;
  /**
   * Empty list given to the adapter at construction so it has data before any page loads; cleared
   * again when the first praise page is parsed.
   */
  private LinkedList<CommentsInfo> pendingComments;
  LinkedList<CommentsInfo> watchList;
  private TextView emptyTextView1;
  private TextView emptyTextView2;
  private TextView soundTimeView;
  /**
   * Nickname of the comment being replied to; sendComment strips its @-mention from the text, and
   * addLocalComment clears it after posting.
   */
  String replyNickname;
  String replyUserId;
  String blogUserId;
  String myUserId;
  String myNickname;
  String myAvatar;
  String myAvatarVerify;
  String myVipLevel;
  /**
   * The post being shown; null when only a blog id was passed, until applyBlogDetail replaces it
   * with the parsed detail response.
   */
  BlogEntity blog;
  /**
   * Id sent with every list, comment and praise request; the reply event also reassigns it from
   * the tapped comment's blog_id.
   */
  String blogId;
  private long soundDuration;
  private String soundUrl;
  /**
   * Local file for the voice clip, looked up per blog id; while it is empty, playSound asks the
   * handler to download instead of playing.
   */
  String cachedSoundPath;
  private String giftCount;
  /**
   * Number of comment pages consumed; the request offset is commentPage * 20, and a value of 0
   * makes the next parse replace the list and allows response caching.
   */
  private int commentPage;
  /**
   * Watch-list page counter; loadWatchList sends watchPage * 20 as offset and event 203 loads only
   * while it is 0.
   */
  int watchPage;
  /**
   * Praise page counter, reset to 0 by loadComments(0) on the praise tab and advanced once per
   * non-empty praise parse.
   */
  private int praisePage;
  private String lastText;
  private String lastHint;
  String ownerUserId;
  private Button leftButton;
  /**
   * Current list tab: 0 comments, 1 praises, 2 watch list. It selects the request endpoint, the
   * cache key suffix and which list the adapter shows.
   */
  int tabIndex = 0;
  private int showIndex = 0;
  private String blogType = "";
  private boolean listPlaying = false;
  /**
   * Index of this post in the list that opened it; stays -1 when only a blog id was passed, which
   * suppresses every count broadcast back to that list.
   */
  int position = -1;
  private Button rightButton = null;
  private UserPhotos photos = null;
  /**
   * Raised before the initial comment request and cleared by finishLoading and onBlogLoadFinished;
   * onDestroy leaves it true.
   */
  boolean loadingFlag = false;
  boolean loadingMore = false;
  private boolean detailLoaded = false;
  SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
  /**
   * Handle of the latest comment or praise request, cancelled in onDestroy if still running.
   */
  private Callback.Cancelable commentsRequest = null;
  /**
   * Shared by the detail, watch-list and follow requests, so only the most recently started one of
   * those can be cancelled in onDestroy.
   */
  Callback.Cancelable detailRequest = null;
  PinnedHeaderListView listView = null;
  DetailCommentsAdapter commentAdapter = null;
  private View footerCommentView = null;
  private View footerPraiseView = null;
  private View headerView = null;
  private ImageView refreshIconView = null;
  /**
   * Tracks whether footerLayout is attached, so updateFooter adds it at most once and removes it
   * only when present.
   */
  boolean footerShown = false;
  boolean refreshShown = false;
  private int scrollFirstItem = 0;
  private int scrollItemCount = 0;
  /**
   * Follow state derived from the blog's isfollowed code in bindBlogData; it picks the follow or
   * unfollow label in the top-right menu.
   */
  Boolean isFollowed = false;
  /**
   * True while the voice clip is meant to play; toggled by playSound and cleared by the player
   * listener and the stop broadcast.
   */
  private boolean soundPlaying = false;
  private AudioPlayer soundPlayer = null;
  /**
   * Passed to AudioPlayer.setSpeakerOn before each playback; it is initialised to true and not
   * reassigned in this class.
   */
  private boolean autoPlay = true;
  private Map<String, VipImage> vipImages = null;
  private DisplayImageOptions avatarOptions = null;
  private DisplayImageOptions vipOptions = null;
  private RelativeLayout giftLayout = null;
  ImageView likeView = null;
  private RelativeLayout shareLayout = null;
  private RelativeLayout commentLayout = null;
  TextView commentCountView = null;
  TextView giftCountView = null;
  private TextView shareCountView = null;
  LinearLayout inputLayout = null;
  EditText inputEditText = null;
  TextView textLengthView = null;
  /**
   * Gate for the send button: values of 0 or more post the comment, negative values show the
   * text-too-long dialog instead.
   */
  int replyState = 0;
  /**
   * Text actually posted after the reply mention is stripped; addLocalComment reads it to build
   * the local row and then clears it.
   */
  String commentText = "";
  String hintText = "";
  Button sendButton = null;
  /**
   * Blocks a second send while one is pending; sendComment resets it itself only on the paths that
   * send nothing.
   */
  boolean sendingComment = false;

  /**
   * Translates player state changes into handler messages so the icon updates run through the
   * handler rather than inside the player callback.
   */
  AudioPlayer.RecordListener soundListener = new AudioPlayer.RecordListener()
  {
    @Override
    public final void onPlayStateChanged(int paramInt)
    {
      // States -1 and 2 end playback and release audio focus and the wake lock; state 1 starts the
      // icon animation; any other state is ignored.
      if ((paramInt != -1) && (paramInt != 2))
      {
        if (paramInt == 1)
        {
          Message localMessage = new Message();
          localMessage.what = 2;
          localMessage.obj = true;
          Dynamic_Details_Activity.this.handler.sendMessage(localMessage);
        }
        return;
      }
      Message localMessage = new Message();
      localMessage.what = 2;
      localMessage.obj = false;
      Dynamic_Details_Activity.this.handler.sendMessage(localMessage);
      Dynamic_Details_Activity.this.soundPlaying = false;
      AudioFocusHelper.getInstance().stop();
      Dynamic_Details_Activity.this.releaseWakeLock();
    }

    @Override
    public final void onRecordFinished(AudioPlayer.VoiceRecord paramVoiceRecord, boolean paramBoolean)
    {
    }

    @Override
    public final void onRecordProgress(long paramLong, float paramFloat)
    {
    }

    @Override
    public final void onPlayProgress(long paramLong, float paramFloat)
    {
    }
  };

  /**
   * Created while the activity is constructed, so messages run on that thread's looper; codes are
   * 0 download, 1 list visibility, 2 sound icon, 3 start or stop playback, 4 toast.
   */
  Handler handler = new Handler()
  {
    @Override
    public final void handleMessage(Message paramMessage)
    {
      switch (paramMessage.what)
      {
      default:
        return;
      case 0:
        Dynamic_Details_Activity.this.downloadSound();
        return;
      case 1:
        // Only a positive item count makes the current tab's list visible; an empty page is
        // handled by callers through showCommentTab(1) or showPraiseTab(1).
        if ((paramMessage.obj != null) && ((paramMessage.obj instanceof Integer)) && (((Integer)paramMessage.obj).intValue() > 0))
        {
          if (Dynamic_Details_Activity.this.tabIndex == 1)
          {
            Dynamic_Details_Activity.this.showPraiseTab(0);
            return;
          }
          Dynamic_Details_Activity.this.showCommentTab(0);
          return;
        }
        return;
      case 2:
        // obj carries the desired playing state; true swaps the static icon for a looping frame
        // animation, false restores the icon.
        if ((paramMessage.obj != null) && (Dynamic_Details_Activity.this.soundIcon != null))
        {
          if (((Boolean)paramMessage.obj).booleanValue())
          {
            // A fresh AnimationDrawable is fetched each time and setOneShot(false) makes it loop
            // until playback ends.
            AnimationDrawable localAnimationDrawable = (AnimationDrawable)ApplicationBase.instance.getResources().getDrawable(R.drawable.list_dynamic_sound_play2);
            localAnimationDrawable.setOneShot(false);
            Dynamic_Details_Activity.this.soundAnimView.setBackgroundDrawable(localAnimationDrawable);
            localAnimationDrawable.start();
            Dynamic_Details_Activity.this.soundAnimView.setVisibility(View.VISIBLE);
            Dynamic_Details_Activity.this.soundIcon.setVisibility(View.GONE);
            return;
          }
          Dynamic_Details_Activity.this.soundAnimView.setBackgroundDrawable(null);
          Dynamic_Details_Activity.this.soundAnimView.setVisibility(View.GONE);
          Dynamic_Details_Activity.this.soundIcon.setVisibility(View.VISIBLE);
          return;
        }
        return;
      case 3:
        if (paramMessage.obj != null)
        {
          // true plays the cached file, or falls back to downloading when no local path exists, in
          // which case soundPlaying is reset to false.
          if (((Boolean)paramMessage.obj).booleanValue())
          {
            if (!StringUtil.isEmpty(Dynamic_Details_Activity.this.cachedSoundPath))
            {
              Dynamic_Details_Activity.this.soundPlaying = true;
              Dynamic_Details_Activity.this.startSoundPlayback(Dynamic_Details_Activity.this.cachedSoundPath);
              return;
            }
            Dynamic_Details_Activity.this.soundPlaying = false;
            Dynamic_Details_Activity.this.downloadSound();
            return;
          }
          // Broadcasts event_tag 1 on the sound action before stopping; this activity's own
          // receiver reacts only to tag 2 on that action, so it ignores this one.
          Intent localIntent = new Intent("com.telrivio.view.action_sound_play_operate.action");
          localIntent.putExtra("event_tag", 1);
          ApplicationBase.instance.sendBroadcast(localIntent);
          Dynamic_Details_Activity.this.stopSoundPlayback();
          return;
        }
        return;
      case 4:
        String str = (String)paramMessage.obj;
        // A blank message falls back to the generic network-response string so the toast never
        // shows empty text.
        if (StringUtil.isBlank(str))
        {
          ToastHelper.showToast(Dynamic_Details_Activity.this, ResourceUtil.getString(R.string.http_network_response), 1);
          return;
        }
        ToastHelper.showToast(Dynamic_Details_Activity.this, str, 1);
        return;
      }
    }
  };

  View.OnClickListener clickListener = new View.OnClickListener()
  {
    @Override
    public final void onClick(View paramView)
    {
      switch (paramView.getId())
      {
      default:
        return;
      case R.id.leftButton:
        Dynamic_Details_Activity.this.finish();
        return;
      case R.id.sendbutton:
        // replyState decides between posting and warning; for example -1 opens the too-long dialog
        // and nothing is sent.
        if (Dynamic_Details_Activity.this.replyState >= 0)
        {
          Dynamic_Details_Activity.this.sendComment();
          return;
        }
        Dynamic_Details_Activity.this.showTextTooLongDialog();
        return;
      case R.id.iv_icon_image:
      case R.id.user_name:
        Intent userIntent = new Intent(Dynamic_Details_Activity.this, UserInfoDetailActivity.class);
        userIntent.putExtra("userid", Dynamic_Details_Activity.this.ownerUserId);
        Dynamic_Details_Activity.this.openActivity(userIntent);
        return;
      case R.id.rl_user_signsound:
        // Stores the requested new state, the inverse of soundPlaying, before playSound(0) flips
        // soundPlaying to that same value.
        SharedPrefs.setBoolean("dy_play_control", !Dynamic_Details_Activity.this.soundPlaying);
        Dynamic_Details_Activity.this.playSound(0);
        return;
      // The two tab labels only log; actual tab switching arrives through eventListener codes 201
      // to 203.
      case R.id.dynamic_detail_tab1:
        AppLogs.logErrorTelrivio("===点击事件===TAB1===");
        return;
      case R.id.dynamic_detail_tab2:
        AppLogs.logErrorTelrivio("===点击事件===TAB2===");
        return;
      case R.id.layout_blog_send_gift:
        // "1" in is_praise means the user already praised; then only the animation and a toast run
        // and no request is sent.
        if ((Dynamic_Details_Activity.this.blog != null) && (Dynamic_Details_Activity.this.likeView != null))
        {
          if (!"1".equals(Dynamic_Details_Activity.this.blog.getIs_praise()))
          {
            Dynamic_Details_Activity.this.praiseBlog(Dynamic_Details_Activity.this.blog, Dynamic_Details_Activity.this.likeView);
            return;
          }
          Dynamic_Details_Activity.this.startLikeAnimation(Dynamic_Details_Activity.this.likeView);
          ToastHelper.showToast(Dynamic_Details_Activity.this, "你已经赞过了", 1);
          return;
        }
        ToastHelper.showToast(Dynamic_Details_Activity.this, "点赞失败", 1);
        return;
      case R.id.layout_blog_comment:
        // The 100 ms delay lets the tap finish before the keyboard is shown for inputEditText.
        Dynamic_Details_Activity.this.inputEditText.postDelayed(new Runnable()
        {
          @Override
          public final void run()
          {
            KeyboardUtil.showKeyboard(Dynamic_Details_Activity.this, Dynamic_Details_Activity.this.inputEditText);
          }
        }
                , 100L);
        return;
      case R.id.layout_blog_share:
        if (Dynamic_Details_Activity.this.blog != null)
        {
          Intent shareIntent = new Intent(Dynamic_Details_Activity.this, BlogShareView.class);
          ShareEntity localShareEntity = Dynamic_Details_Activity.this.blog.getShare();
          // The blog id is copied into the share entity so the share screen knows the post; a null
          // entity is still passed and the share screen opened.
          if (localShareEntity != null) {
            localShareEntity.setBlog_id(Dynamic_Details_Activity.this.blog.getId());
          }
          shareIntent.putExtra("blogEntity", localShareEntity);
          Dynamic_Details_Activity.this.startActivity(shareIntent);
        }
        return;
      }
    }
  };

  private BlogEventListener eventListener = new BlogEventListener()
  {
    @Override
    public final void onEvent(int paramInt, Object paramObject)
    {
      // Code 0 is a reply to a comment: it records the target user and nickname, sets a reply hint
      // such as "回复@Ann:" for nickname Ann, and opens the keyboard.
      if (paramInt == 0)
      {
        CommentsInfo item = (CommentsInfo)paramObject;
        if (item != null)
        {
          Dynamic_Details_Activity.this.blogId = item.blog_id;
          Dynamic_Details_Activity.this.replyUserId = item.userid;
          Dynamic_Details_Activity.this.replyNickname = item.nickname;
          Dynamic_Details_Activity.this.hintText = ("回复@".concat(Dynamic_Details_Activity.this.replyNickname).concat(":"));
          Dynamic_Details_Activity.this.inputEditText.setHint(Dynamic_Details_Activity.this.hintText);
          if (Dynamic_Details_Activity.this.inputLayout != null) {
            Dynamic_Details_Activity.this.inputLayout.setVisibility(View.VISIBLE);
          }
          if (Dynamic_Details_Activity.this.inputEditText != null) {
            KeyboardUtil.showKeyboard(Dynamic_Details_Activity.this, Dynamic_Details_Activity.this.inputEditText);
          }
        }
      }
      else if (paramInt == 1)
      {
        CommentsInfo item = (CommentsInfo)paramObject;
        if ((item != null) && (StringUtil.isNotEmpty(item.userid)))
        {
          if (item.userid.equals(ApplicationBase.userInfo.getUserid()))
          {
            Intent localIntent = new Intent(Dynamic_Details_Activity.this, MyInfoActivity.class);
            localIntent.putExtra("userid", item.userid);
            Dynamic_Details_Activity.this.openActivity(localIntent);
          }
          else
          {
            Intent localIntent = new Intent(Dynamic_Details_Activity.this, UserInfoDetailActivity.class);
            localIntent.putExtra("userid", item.userid);
            Dynamic_Details_Activity.this.openActivity(localIntent);
          }
        }
      }
      else if (paramInt == 2)
      {
        CommentsInfo item = (CommentsInfo)paramObject;
        if ((item != null) && (StringUtil.isNotEmpty(item.userid)))
        {
          Intent localIntent = new Intent(Dynamic_Details_Activity.this, UserInfoDetailActivity.class);
          localIntent.putExtra("userid", item.userid);
          Dynamic_Details_Activity.this.openActivity(localIntent);
        }
      }
      else if (paramInt == 3)
      {
        // Code 3 opens the big-image viewer over this.photos at the given index; non-Integer
        // payloads are ignored.
        if ((paramObject != null) && (paramObject instanceof Integer))
        {
          int index = ((Integer)paramObject).intValue();
          PhotoNavigator.openBigImage(Dynamic_Details_Activity.this.photos, index, 1, 0);
        }
      }
      else if (paramInt == 4)
      {
        // Code 4 comes from a long press on a row and opens the reply, copy and delete menu.
        CommentsInfo item = (CommentsInfo)paramObject;
        if ((item != null) && (StringUtil.isNotEmpty(item.userid))) {
          Dynamic_Details_Activity.this.showCommentMenu(item);
        }
      }
      else if (paramInt == 200)
      {
        AppLogs.logErrorTelrivio("===200=======200=======200==");
      }
      else if (paramInt == 201)
      {
        // Code 201 returns to the comment tab and reattaches the already loaded comments without a
        // new request.
        if (Dynamic_Details_Activity.this.tabIndex != 0)
        {
          Dynamic_Details_Activity.this.tabIndex = 0;
          Dynamic_Details_Activity.this.showCommentTab(0);
          Dynamic_Details_Activity.this.commentAdapter.setTabTitles(Dynamic_Details_Activity.this.commentCount, Dynamic_Details_Activity.this.praiseCount, Dynamic_Details_Activity.this.tabIndex);
          Dynamic_Details_Activity.this.commentAdapter.setComments(Dynamic_Details_Activity.this.comments);
          Dynamic_Details_Activity.this.listView.setAdapter(Dynamic_Details_Activity.this.commentAdapter);
          if (Dynamic_Details_Activity.this.comments != null) {
            Dynamic_Details_Activity.this.comments.size();
          }
        }
      }
      else if (paramInt == 202)
      {
        if (Dynamic_Details_Activity.this.tabIndex != 1)
        {
          Dynamic_Details_Activity.this.tabIndex = 1;
          Dynamic_Details_Activity.this.showPraiseTab(0);
          Dynamic_Details_Activity.this.commentAdapter.setTabTitles(Dynamic_Details_Activity.this.commentCount, Dynamic_Details_Activity.this.praiseCount, Dynamic_Details_Activity.this.tabIndex);
          // Praises are fetched only the first time (page 0 and not ended); later switches reuse
          // the cached praises list.
          if ((Dynamic_Details_Activity.this.praisePage == 0) && (!Dynamic_Details_Activity.this.praisesEnd))
          {
            Dynamic_Details_Activity.this.loadComments(0);
          }
          else
          {
            Dynamic_Details_Activity.this.commentAdapter.setComments(Dynamic_Details_Activity.this.praises);
            Dynamic_Details_Activity.this.listView.setAdapter(Dynamic_Details_Activity.this.commentAdapter);
            if (Dynamic_Details_Activity.this.praises != null) {
              Dynamic_Details_Activity.this.praises.size();
            }
          }
        }
      }
      else if ((paramInt == 203) && (Dynamic_Details_Activity.this.tabIndex != 2))
      {
        Dynamic_Details_Activity.this.tabIndex = 2;
        Dynamic_Details_Activity.this.showPraiseTab(0);
        Dynamic_Details_Activity.this.commentAdapter.setTabTitles(Dynamic_Details_Activity.this.commentCount, Dynamic_Details_Activity.this.praiseCount, Dynamic_Details_Activity.this.tabIndex);
        // Code 203 fetches the watch list only while no page has been loaded; otherwise the
        // existing watchList is shown.
        if (Dynamic_Details_Activity.this.watchPage == 0)
        {
          Dynamic_Details_Activity.this.loadWatchList();
        }
        else
        {
          Dynamic_Details_Activity.this.commentAdapter.setComments(Dynamic_Details_Activity.this.watchList);
        }
      }
    }

    @Override
    public final void onEvent(int paramInt, Object paramObject1, Object paramObject2, Object paramObject3)
    {
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dynamic_detail_lp);
    Intent intent = getIntent();
    // indexOfTab seeds tabIndex, so the first list request and cache key depend on which tab the
    // caller asked for.
    this.tabIndex = intent.getIntExtra("indexOfTab", 0);
    this.showIndex = intent.getIntExtra("indexOfShow", 0);
    // With a full entity, position, type and list_playing come from the extras; otherwise only
    // blogid is read and position keeps -1.
    this.blog = (BlogEntity)intent.getSerializableExtra("entity");
    if (this.blog != null)
    {
      this.position = intent.getIntExtra("position", 0);
      this.blogType = intent.getStringExtra("type");
      this.listPlaying = intent.getBooleanExtra("list_playing", false);
      this.blogId = this.blog.getId();
    }
    else
    {
      this.blogId = intent.getStringExtra("blogid");
    }
    // Snapshot of the logged-in user's profile, used to build the locally inserted comment after a
    // successful post.
    if (ApplicationBase.userInfo != null)
    {
      this.myUserId = ApplicationBase.userInfo.getUserid();
      this.myNickname = ApplicationBase.userInfo.getNickname();
      this.myAvatar = ApplicationBase.userInfo.getAvatar();
      this.myAvatarVerify = ApplicationBase.userInfo.getAvatar_verify();
      this.myVipLevel = ApplicationBase.userInfo.getVip_level();
    }
    this.photos = new UserPhotos();
    // Looks up a previously downloaded clip for this blog id; an empty result leads bindBlogData's
    // playSound(1) to request a download.
    this.cachedSoundPath = SharedPrefs.getDynamicAudioPath(this.blogId);
    this.soundPlayer = new AudioPlayer();
    this.soundPlayer.listener = this.soundListener;
    this.rightButton = (Button)findViewById(R.id.rightButton);
    this.rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_top_more_bg, 0);
    this.rightButton.setVisibility(View.VISIBLE);
    ((TextView)findViewById(R.id.titleTextView)).setText(R.string.dynampic_detail_title);
    this.leftButton = (Button)findViewById(R.id.leftButton);
    this.leftButton.setOnClickListener(this.clickListener);
    this.loadingBar = (RefreshLoadProcessBar)findViewById(R.id.layout_progress_bar);
    LayoutInflater inflater = LayoutInflater.from(this);
    this.footerCommentView = inflater.inflate(R.layout.layout_listview_footview_text_com, null);
    this.footerPraiseView = inflater.inflate(R.layout.layout_listview_footview_text_praise, null);
    // The header reuses the list-item layout of a post, so the delete and try controls and the
    // bottom divider are hidden here.
    this.headerView = inflater.inflate(R.layout.layout_myblog_item, null);
    this.headerView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
    this.multiImageView = (MultiImageView)this.headerView.findViewById(R.id.dynamic_multiImagView);
    this.descriptionView = (TextView)this.headerView.findViewById(R.id.tv_dynamic_des);
    this.descriptionView.setOnLongClickListener(new DescriptionLongClickListener(this));
    this.soundLayout = (RelativeLayout)this.headerView.findViewById(R.id.rl_user_signsound);
    this.soundLayout.setOnClickListener(this.clickListener);
    this.soundIcon = (ImageView)this.headerView.findViewById(R.id.iv_user_signsound);
    this.soundAnimView = (ImageView)this.headerView.findViewById(R.id.iv_user_signsound_anim);
    this.soundTimeView = (TextView)this.headerView.findViewById(R.id.tv_soundTime);
    this.publishTimeView = (TextView)this.headerView.findViewById(R.id.tv_publictime);
    this.ageView = (TextView)this.headerView.findViewById(R.id.tv_user_age);
    this.genderLayout = (RelativeLayout)this.headerView.findViewById(R.id.ll_user_sex);
    this.nameView = (TextView)this.headerView.findViewById(R.id.user_name);
    this.nameView.setOnClickListener(this.clickListener);
    this.headerView.findViewById(R.id.img_blog_try).setVisibility(View.GONE);
    this.headerView.findViewById(R.id.tv_delete).setVisibility(View.GONE);
    this.giftLayout = (RelativeLayout)this.headerView.findViewById(R.id.layout_blog_send_gift);
    this.likeView = (ImageView)this.headerView.findViewById(R.id.tv_blog_love);
    this.shareLayout = (RelativeLayout)this.headerView.findViewById(R.id.layout_blog_share);
    this.commentLayout = (RelativeLayout)this.headerView.findViewById(R.id.layout_blog_comment);
    this.commentCountView = (TextView)this.headerView.findViewById(R.id.tv_comments);
    this.shareCountView = (TextView)this.headerView.findViewById(R.id.tv_shares);
    this.giftCountView = (TextView)this.headerView.findViewById(R.id.tv_blog_gift);
    this.giftLayout.setOnClickListener(this.clickListener);
    this.shareLayout.setOnClickListener(this.clickListener);
    this.commentLayout.setOnClickListener(this.clickListener);
    this.avatarView = (ImageView)this.headerView.findViewById(R.id.iv_icon_image);
    this.avatarView.setOnClickListener(this.clickListener);
    this.photoPointView = (ImageView)this.headerView.findViewById(R.id.yourself_photo_point);
    this.vipView = (ImageView)this.headerView.findViewById(R.id.user_vip);
    this.carView = (ImageView)this.headerView.findViewById(R.id.user_car);
    this.voicePlaySeekBar = (SeekBar)findViewById(R.id.play_voice_recorder_pbar);
    // When the list screen was already playing this clip, the icon animation starts at once so the
    // state carries over.
    if ((this.listPlaying) && (this.blog != null) && (StringUtil.isNotEmpty(this.blog.getSound())))
    {
      this.soundPlaying = true;
      Message message = new Message();
      message.what = 2;
      message.obj = true;
      this.handler.sendMessage(message);
    }
    LinearLayout tabLayout = (LinearLayout)((LayoutInflater)getSystemService("layout_inflater")).inflate(R.layout.layout_dynamic_control_tab, null);
    this.tab1TextView = (TextView)tabLayout.findViewById(R.id.dynamic_detail_tab1);
    this.tab2TextView = (TextView)tabLayout.findViewById(R.id.dynamic_detail_tab2);
    this.tab1TextView.setOnClickListener(this.clickListener);
    this.tab2TextView.setOnClickListener(this.clickListener);
    this.inputLayout = (LinearLayout)findViewById(R.id.layout_input);
    this.textLengthView = (TextView)findViewById(R.id.tv_textlength);
    this.inputEditText = (EditText)findViewById(R.id.et_input_text);
    this.inputEditText.setHintTextColor(ResourceUtil.getColor(R.color.edit_hite_text_color));
    this.inputEditText.addTextChangedListener(new CommentTextWatcher(this));
    this.sendButton = (Button)findViewById(R.id.sendbutton);
    // The send button starts non-clickable with the disabled background.
    this.sendButton.setClickable(false);
    this.sendButton.setPressed(false);
    this.sendButton.setBackgroundResource(R.drawable.btn_text_color_canot_select);
    this.sendButton.setOnClickListener(this.clickListener);
    new NearbyParser();
    // VIP badge images are looked up by vip level in updateBlogView.
    this.vipImages = NearbyParser.getVipImages();
    // Avatars get rounded corners of 7 dp converted to pixels, with the square default header
    // while loading and on failure.
    this.avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ms_common_def_header_square)
            .showImageOnFail(R.drawable.ms_common_def_header_square).cacheInMemory(true)
            .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
            .displayer(new RoundedBitmapDisplayer(DeviceUtils.dpToPx(ApplicationBase.instance, 7.0F))).build();
    this.vipOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
            .imageScaleType(ImageScaleType.EXACTLY).build();
    // Fills the header from the passed entity before the list exists; bindBlogData calls it again
    // once counts are known.
    updateBlogView();
    this.listView = (PinnedHeaderListView)findViewById(R.id.pinnedListView);
    this.listView.setCacheColorHint(0);
    this.listView.setDivider(null);
    this.tabListLayout1 = (LinearLayout)findViewById(R.id.layout_dynamic_tablist1);
    this.tabListLayout2 = (LinearLayout)findViewById(R.id.layout_dynamic_tablist2);
    // The header is added before setAdapter, which older ListView versions require.
    this.listView.addHeaderView(this.headerView);
    this.comments = new LinkedList<>();
    this.praises = new LinkedList<>();
    this.pendingComments = new LinkedList<>();
    this.watchList = new LinkedList<>();
    // The adapter starts on the empty pendingComments list; parse methods later swap in comments,
    // praises or watchList.
    this.commentAdapter = new DetailCommentsAdapter(this, this.blogUserId, this.pendingComments, this.eventListener);
    this.listView.setAdapter(this.commentAdapter);
    this.commentAdapter.setTabTitles(this.commentCount, this.praiseCount, this.tabIndex);
    this.listView.setOnScrollListener(new DetailScrollListener(this));
    // Without an entity the list is hidden behind the progress bar until the detail request
    // finishes.
    if (this.blog == null) {
      showState(0);
    }
    bindBlogData();
    loadBlogDetail(this.blogId, 1);
    // Mode 0 reads the cached first page: with blogId "123" and tab 0 the key is "1230"; the
    // cached data does not advance commentPage or change the count.
    parseComments(null, null, 0, 0);
    // The live first page is requested only when a network is present; otherwise the cached page
    // stays on screen.
    if (NetworkUtil.hasNetwork())
    {
      this.loadingFlag = true;
      loadComments(0);
    }
    this.detailsReceiver = new DetailsReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.telrivio.dynamic.details.action");
    filter.addAction("com.telrivio.seng.blog.gift.action");
    filter.addAction("com.telrivio.view.action_watch_list_change");
    filter.addAction("com.telrivio.dynamic.newopreate.action");
    filter.addAction("com.telrivio.view.action_sound_play_operate.action");
    // The receiver is registered with the app's broadcast permission, so only senders holding it
    // are delivered.
    registerReceiver(this.detailsReceiver, filter, AppBroadcasts.PERMISSION, null);
  }

  private void showState(int paramInt)
  {
    // State 0 is loading (bar shown, list hidden), 1 is content (list and input shown), 2 is the
    // network error message.
    if (paramInt == 0)
    {
      if (this.loadingBar != null) {
        this.loadingBar.setVisibility(View.VISIBLE);
      }
      if (this.listView != null) {
        this.listView.setVisibility(View.GONE);
      }
    }
    else if (paramInt == 1)
    {
      if (this.loadingBar != null) {
        this.loadingBar.setVisibility(View.GONE);
      }
      if (this.listView != null) {
        this.listView.setVisibility(View.VISIBLE);
      }
      if (this.inputLayout != null) {
        this.inputLayout.setVisibility(View.VISIBLE);
      }
    }
    else if (paramInt == 2)
    {
      if (this.loadingBar != null)
      {
        this.loadingBar.setVisibility(View.VISIBLE);
        this.loadingBar.showMessage(ResourceUtil.getString(R.string.http_network_error2));
      }
      if (this.listView != null) {
        this.listView.setVisibility(View.GONE);
      }
    }
  }

  private void bindBlogData()
  {
    if (this.blog != null)
    {
      // Copies the entity's author, counts and sound URL into fields that the click handlers and
      // counters use.
      this.blogUserId = this.blog.getUserid();
      String str = this.blog.getSoundtime();
      // Long.parseLong throws NumberFormatException on non-numeric soundtime text, which would
      // escape this method.
      if (StringUtil.isNotEmpty(str)) {
        this.soundDuration = Long.parseLong(str);
      }
      this.soundUrl = this.blog.getSound();
      this.commentCount = this.blog.getComments();
      this.shareCount = this.blog.getShares();
      this.ownerUserId = this.blog.getUserid();
      this.giftCount = this.blog.getGifts();
      // isfollowed codes "1" and "2" mean followed, "3" and "0" mean not; any other code leaves
      // isFollowed unchanged.
      if ((this.blog.getIsfollowed().equals("1")) || (this.blog.getIsfollowed().equals("2"))) {
        this.isFollowed = Boolean.valueOf(true);
      } else if ((this.blog.getIsfollowed().equals("3")) || (this.blog.getIsfollowed().equals("0"))) {
        this.isFollowed = Boolean.valueOf(false);
      }
      List<BlogImageEntity> localObject = this.blog.getPictures();
      if ((localObject != null) && (localObject.size() > 0))
      {
        this.multiImageView.setVisibility(View.VISIBLE);
        this.multiImageView.setDisplayType(0);
        this.multiImageView.setLoadStartTime(this.blog.getPublictime());
        // A single picture uses the server-provided size for its layout; several pictures pass
        // null for the size.
        if (localObject.size() == 1)
        {
          this.multiImageView.setPicSize(this.blog.getPicture_size());
        }
        else
        {
          this.multiImageView.setPicSize((Pic_Size)null);
        }
        this.multiImageView.setImages(localObject);
        this.multiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener()
        {
          @Override
          public final void onItemClick(View paramView, int paramInt)
          {
            if (Dynamic_Details_Activity.this.blog != null)
            {
              // The index is the tapped position in getPictures(), while the viewer list keeps
              // only entries with a non-empty large URL.
              int index = paramInt;
              List<BlogImageEntity> urlList = Dynamic_Details_Activity.this.blog.getPictures();
              if (urlList != null)
              {
                int size = urlList.size();
                if (size > 0)
                {
                  UserPhotos userPhotos = new UserPhotos();
                  ArrayList<DragUserAlbumInfo> albumInfos = new ArrayList<>();
                  for (int j = 0; j < size; j++)
                  {
                    String str1 = urlList.get(j).getLarge();
                    String str2 = urlList.get(j).getThumb();
                    if (StringUtil.isNotEmpty(str1))
                    {
                      DragUserAlbumInfo localDragUserAlbumInfo = new DragUserAlbumInfo();
                      localDragUserAlbumInfo.m_imageNetWorkUrl = str1;
                      localDragUserAlbumInfo.m_icoNetWorkUrl = str2;
                      albumInfos.add(localDragUserAlbumInfo);
                    }
                  }
                  userPhotos.setAlbumInfos(albumInfos);
                  PhotoNavigator.openBigImage(userPhotos, index, 1, 0);
                }
              }
            }
          }
        });
      }
      else
      {
        this.multiImageView.setVisibility(View.GONE);
      }
      // Mode 1 only triggers a download when no clip is cached; with a cached clip it does nothing
      // and playback waits for a tap.
      playSound(1);
      updateBlogView();
    }
  }

  void updateFooter(int paramInt)
  {
    // Mode 0 attaches a centred progress footer, building it on first use; mode 1 detaches it.
    if (paramInt == 0)
    {
      if (this.footerLayout == null)
      {
        this.footerLayout = new LinearLayout(this);
        RelativeLayout localRelativeLayout = (RelativeLayout)View.inflate(this, R.layout.control_loading_processbar, null);
        this.footerLayout.addView(localRelativeLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        this.footerLayout.setGravity(Gravity.CENTER);
      }
      try
      {
        if (!this.footerShown)
        {
          if ((this.listView != null) && (this.footerLayout != null)) {
            // Passing false makes the footer non-selectable, so taps on the spinner are not list
            // clicks.
            this.listView.addFooterView(this.footerLayout, null, false);
          }
          this.footerShown = true;
        }
      }
      catch (Exception localException)
      {
        // A failed add resets the flag so a later call can try again.
        this.footerShown = false;
        localException.printStackTrace();
      }
    }
    else if ((paramInt == 1) && (this.listView != null) && (this.footerLayout != null))
    {
      try
      {
        if (this.footerShown)
        {
          this.listView.removeFooterView(this.footerLayout);
          this.footerShown = false;
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
        // If removal failed but exactly one footer is still attached, the flag is restored to
        // match the list.
        if (this.listView.getFooterViewsCount() == 1) {
          this.footerShown = true;
        }
      }
    }
  }

  void showRefreshSuccess()
  {
    if ((this.listView != null) && (this.refreshLayout != null))
    {
      if (this.refreshTextView != null) {
        this.refreshTextView.setText("刷新成功");
      }
      // The success text stays for 1500 ms before HideRefreshRunnable runs.
      this.handler.postDelayed(new HideRefreshRunnable(this), 1500L);
    }
  }

  void loadComments(final int paramInt)
  {
    RequestParams localRequestParams;

    // Tab 0 uses the comment endpoint; tabs 1 and 2 both use the praise endpoint.
    if (this.tabIndex == 0) {
      localRequestParams = new RequestParams("http://blog.app.example/comment_list.php");
    }else{
      localRequestParams = new RequestParams("http://blog.app.example/praises_list.php");
    }

    HttpHelper.applyRequestParams(localRequestParams);
    localRequestParams.addBodyParameter("blog_id", this.blogId);
    if (this.tabIndex == 1) {
      // paramInt 0 restarts from the first page; otherwise the stored page is used, so with
      // commentPage 2 the offset is "40" and limit "20".
      if (paramInt == 0) {
        this.praisePage = 0;
      }
      localRequestParams.addBodyParameter("offset", String.valueOf(this.praisePage * 20));
    }else{
      if (paramInt == 0) {
        this.commentPage = 0;
      }
      localRequestParams.addBodyParameter("offset", String.valueOf(this.commentPage * 20));
    }

    localRequestParams.addBodyParameter("limit", "20");
    // Kept so onDestroy can cancel the request if the screen closes while it runs.
    this.commentsRequest = x.http().post(localRequestParams, new Callback.CommonCallback<String>()
    {
      @Override
      public final void onCancelled(Callback.CancelledException paramAnonymousCancelledException)
      {
        // Every outcome ends the loading state; xUtils calls onFinished after onSuccess, onError
        // or onCancelled, so finishLoading runs once more with 1.
        Dynamic_Details_Activity.this.finishLoading(1);
      }

      @Override
      public final void onError(Throwable paramAnonymousThrowable, boolean paramAnonymousBoolean)
      {
        Dynamic_Details_Activity.this.finishLoading(1);
        HttpHelper.resolveErrorCode(paramAnonymousThrowable);
      }

      @Override
      public final void onFinished()
      {
        Dynamic_Details_Activity.this.finishLoading(1);
      }

      @Override
      public final void onSuccess(String paramAnonymousString)
      {
        if (StringUtil.isNotEmpty(paramAnonymousString))
        {
          JSONObject localJSONObject = JsonUtil.parse(paramAnonymousString);
          if (localJSONObject != null)
          {
            if (localJSONObject.optInt("errno") == 0)
            {
              // Only a first-page response is cached, under blogId plus tabIndex, and the page is
              // checked before parsing advances it.
              if ((Dynamic_Details_Activity.this.tabIndex != 1) && (Dynamic_Details_Activity.this.commentPage == 0)) {
                SharedPrefs.setDynamicListId(new StringBuilder(String.valueOf(Dynamic_Details_Activity.this.blogId)).append(String.valueOf(Dynamic_Details_Activity.this.tabIndex)).toString(), paramAnonymousString);
              } else if ((Dynamic_Details_Activity.this.tabIndex == 1) && (Dynamic_Details_Activity.this.praisePage == 0)) {
                SharedPrefs.setDynamicListId(new StringBuilder(String.valueOf(Dynamic_Details_Activity.this.blogId)).append(String.valueOf(Dynamic_Details_Activity.this.tabIndex)).toString(), paramAnonymousString);
              }
              if (Dynamic_Details_Activity.this.tabIndex == 1) {
                // Mode 1 tells parseComments the data is live, so it updates the count and
                // advances commentPage.
                Dynamic_Details_Activity.this.parsePraises(paramAnonymousString, localJSONObject, paramInt);
              } else {
                Dynamic_Details_Activity.this.parseComments(paramAnonymousString, localJSONObject, 1, paramInt);
              }
              Dynamic_Details_Activity.this.finishLoading(2);
            }
            else
            {
              // A non-zero errno or unparsable body counts as a failed load, leaving lists and
              // page counters untouched.
              Dynamic_Details_Activity.this.finishLoading(1);
            }
          }
          else
          {
            Dynamic_Details_Activity.this.finishLoading(1);
          }
        }
        else
        {
          Dynamic_Details_Activity.this.finishLoading(1);
        }
      }
    });
  }

  void loadWatchList()
  {
    // The watch list is keyed by the post's author, not the post, and uses the same 20-row paging
    // as the comment lists.
    RequestParams localRequestParams = new RequestParams("http://friend.app.example/watchlist");
    HttpHelper.applyRequestParams(localRequestParams);
    localRequestParams.addBodyParameter("userid", this.ownerUserId);
    localRequestParams.addBodyParameter("offset", String.valueOf(this.watchPage * 20));
    localRequestParams.addBodyParameter("limit", "20");
    // Cache age 0 disables xUtils response caching, so each page is fetched fresh.
    localRequestParams.setCacheMaxAge(0L);
    // Stored in detailRequest, replacing any earlier detail or follow request handle.
    this.detailRequest = x.http().get(localRequestParams, new WatchListCallback(this));
  }

  /**
   * The value is written to PullToRefreshListView.b. Footer removal and pull-to-refresh
   * completion wait 1200 ms.
   */
  final void finishLoading(int paramInt)
  {
    // Cleared immediately so a new load may start, while the visual cleanup waits in the delayed
    // task.
    this.loadingFlag = false;
    PullToRefreshListView.b = paramInt;
    this.handler.postDelayed(new Runnable()
    {
      @Override
      public final void run()
      {
        // The footer removal and success text run first, then q() is called on the list view for
        // the current tab.
        Dynamic_Details_Activity.this.updateFooter(1);
        Dynamic_Details_Activity.this.showRefreshSuccess();
        if (Dynamic_Details_Activity.this.tabIndex == 1)
        {
          if (Dynamic_Details_Activity.this.praiseListView != null) {
            Dynamic_Details_Activity.this.praiseListView.q();
          }
          return;
        }
        if (Dynamic_Details_Activity.this.commentListView != null) {
          Dynamic_Details_Activity.this.commentListView.q();
        }
      }
    }
            , 1200L);
  }

  void parseComments(String paramString, JSONObject paramJSONObject, int paramInt1, int paramInt2) {
    try {
      // With no live data on the first page, the cached JSON for blogId plus tabIndex is used
      // instead.
      if ((StringUtil.isEmpty(paramString)) && (this.commentPage == 0)) {
        paramString = SharedPrefs.getDynamicListId(new StringBuilder(String.valueOf(this.blogId)).append(String.valueOf(this.tabIndex)).toString());
      }

      if (StringUtil.isEmpty(paramString)) return;

      if (paramJSONObject == null) {
        paramJSONObject = JsonUtil.parse(paramString);
      }

      // Only live data (mode 1) may change the comment count; a changed count is broadcast with an
      // empty praise value and written into blog.
      if (paramInt1 == 1) {
        String str = paramJSONObject.optString("count");
        if ((StringUtil.isNotEmpty(str)) && ((this.commentCount == null) ||
                (!this.commentCount.equals(str))))
        {
          this.commentCount = str;
          sendCountBroadcast(this.commentCount, "");
          if (this.blog != null) {
            this.blog.setComments(this.commentCount);
          }
        }

      }

      JSONArray localJSONArray = paramJSONObject.optJSONArray("data");
      if (localJSONArray != null) {
        int m_list_nums = localJSONArray.length();
        if (m_list_nums > 0) {
          // A first page replaces existing rows, while later pages append.
          if ((this.commentPage == 0) && (this.comments != null)) {
            try {
              this.comments.clear();
            } catch (Exception localException1) {
            }
          }

          if (paramInt1 == 1) {
            // Only live pages advance the page counter, so cached rows are replaced when the first
            // live page arrives.
            this.commentPage += 1;
          }

          for (int i = 0; i < m_list_nums; i++) {
            JSONObject localJSONObject2 = localJSONArray.optJSONObject(i);
            if (localJSONObject2 != null) {
              CommentsInfo localCommentsInfo = new CommentsInfo();
              localCommentsInfo.id = localJSONObject2.optString("id");
              // Rows without an id are skipped, so the list can hold fewer rows than the server
              // returned.
              if (StringUtil.isNotEmpty(localCommentsInfo.id)) {
                localCommentsInfo.content = localJSONObject2.optString("content");
                localCommentsInfo.userid = localJSONObject2.optString("userid");
                localCommentsInfo.avatar = localJSONObject2.optString("avatar");
                localCommentsInfo.nickname = localJSONObject2.optString("nickname");
                localCommentsInfo.avatar_verify = localJSONObject2.optString("avatar_verify");
                localCommentsInfo.vip_level = localJSONObject2.optString("vip_level");
                localCommentsInfo.replyto_userid = localJSONObject2.optString("replyto_userid");
                localCommentsInfo.replyto_nickname = localJSONObject2.optString("replyto_nickname");
                localCommentsInfo.dateline = localJSONObject2.optString("dateline");
                localCommentsInfo.blog_id = localJSONObject2.optString("blog_id");
                localCommentsInfo.setType(0);
                if (this.comments != null) {
                  this.comments.add(localCommentsInfo);
                }
              }
            }
          }
          this.commentAdapter.setComments(this.comments);
          this.listView.setAdapter(this.commentAdapter);
          // Scroll is restored only for non-initial loads; the +1 skips the header row at index 0.
          if ((this.listScrollPosTab > 0) && (paramInt2 != 0)) {
            this.listView.setSelection(this.listScrollPosTab + 1);
          }
          showCommentTab(0);
          // Message 1 with the page's item count makes the comment list visible again.
          this.handler.sendMessage(this.handler.obtainMessage(1, Integer.valueOf(m_list_nums)));
        }else {
          if (paramInt1 == 1) {
            // An empty live page marks the end; on the first page it also clears rows and shows
            // the empty text.
            this.commentsEnd = true;
            if (this.commentPage == 0) {
              if (this.comments != null) {
                try {
                  this.comments.clear();
                } catch (Exception localException2) {
                }
              }
              this.handler.sendMessage(this.handler.obtainMessage(1, Integer.valueOf(m_list_nums)));
              paramJSONObject.optString("content");
              showCommentTab(1);
            }
          }
        }

        // The counts are then reread from blog; because the count branch above also writes blog, a
        // server count of "7" over an entity's "5" ends as "7".
        if (this.blog != null) {
          this.praiseCount = this.blog.getPraises();
          this.commentCount = this.blog.getComments();
        }
        if (this.commentAdapter != null) {
          this.commentAdapter.setTabTitles(this.commentCount, this.praiseCount, this.tabIndex);
        }
      }
    }
    catch (Exception localException3)
    {
      // Any exception, such as a null result from JsonUtil.parse, is logged and the lists keep
      // their current contents.
      AppLogs.logErrorTelrivio("===111111====e==" + localException3.getMessage());
    }
  }

  void parsePraises(String paramString, JSONObject paramJSONObject, int paramInt) {
    try {
      // The cache key uses tabIndex, which is 1 whenever praise data is parsed through
      // loadComments.
      if (StringUtil.isEmpty(paramString) && (this.praisePage == 0)) {
        paramString = SharedPrefs.getDynamicListId(new StringBuilder(String.valueOf(this.blogId)).append(String.valueOf(this.tabIndex)).toString());
      }

      if (StringUtil.isEmpty(paramString)) return;

      if (paramJSONObject == null) {
        paramJSONObject = JsonUtil.parse(paramString);
      }

      // Unlike parseComments, the praise count is taken from cached and live data alike and
      // broadcast with an empty comment value.
      String str1 = paramJSONObject.optString("count");
      if ((StringUtil.isNotEmpty(str1)) && ((this.praiseCount == null) ||
              (!this.praiseCount.equals(str1)))) {
        this.praiseCount = str1;
        sendCountBroadcast("", this.praiseCount);
        if (this.blog != null) {
          this.blog.setPraises(this.praiseCount);
        }
      }

      JSONArray localJSONArray = paramJSONObject.optJSONArray("data");
      if (localJSONArray != null) {
        int m_list_nums = localJSONArray.length();
        AppLogs.logErrorTelrivio("===parseParseList==nums =" + m_list_nums);
        if (m_list_nums > 0) {
          // The first praise page clears praises and also the adapter's initial pendingComments
          // list.
          if (this.praisePage == 0) {
            try {
              this.praises.clear();
              this.pendingComments.clear();
            } catch (Exception localException1) {
            }
          }

          // praisePage advances for cached data too, so a cached first page is followed by a
          // request at offset 20 unless loadComments(0) resets it.
          this.praisePage += 1;

          for (int j = 0; j < m_list_nums; j++) {
            JSONObject localJSONObject2 = localJSONArray.optJSONObject(j);
            if (localJSONObject2 != null) {
              CommentsInfo localCommentsInfo = new CommentsInfo();
              localCommentsInfo.id = localJSONObject2.optString("id");
              if (StringUtil.isNotEmpty(localCommentsInfo.id)) {
                localCommentsInfo.content = localJSONObject2.optString("content");
                localCommentsInfo.userid = localJSONObject2.optString("userid");
                localCommentsInfo.avatar = localJSONObject2.optString("avatar");
                localCommentsInfo.nickname = localJSONObject2.optString("nickname");
                localCommentsInfo.avatar_verify = localJSONObject2.optString("avatar_verify");
                localCommentsInfo.vip_level = localJSONObject2.optString("vip_level");
                localCommentsInfo.replyto_userid = localJSONObject2.optString("replyto_userid");
                localCommentsInfo.replyto_nickname = localJSONObject2.optString("replyto_nickname");
                localCommentsInfo.dateline = localJSONObject2.optString("dateline");
                localCommentsInfo.blog_id = localJSONObject2.optString("blog_id");
                // Type 1 tells the adapter to draw the row as a praise rather than a comment.
                localCommentsInfo.setType(1);
                if (this.praises != null) {
                  this.praises.add(localCommentsInfo);
                }
              }
            }
          }
          this.commentAdapter.setComments(this.praises);
          this.listView.setAdapter(this.commentAdapter);
          if ((this.listScrollPos > 0) && (paramInt != 0)) {
            this.listView.setSelection(this.listScrollPos + 1);
          }
          this.handler.sendMessage(this.handler.obtainMessage(1, Integer.valueOf(m_list_nums)));
        }else {
          // Any empty praise page marks the end; on the first page the list is cleared and the
          // empty text shown.
          this.praisesEnd = true;
          if (this.praisePage == 0) {
            if (this.praises != null) {
              try {
                this.praises.clear();
              } catch (Exception localException2) {
              }
            }
            this.handler.sendMessage(this.handler.obtainMessage(1, Integer.valueOf(m_list_nums)));
            this.commentAdapter.setComments(this.praises);
            showPraiseTab(1);
          }
        }

        if (this.blog != null) {
          this.praiseCount = this.blog.getPraises();
          this.commentCount = this.blog.getComments();
        }

        if (this.commentAdapter != null)
          this.commentAdapter.setTabTitles(this.commentCount, this.praiseCount, this.tabIndex);
      }
    }
    catch (Exception localException3) {
      AppLogs.logErrorTelrivio("==22222=====e==" + localException3.getMessage());
    }
  }

  void parseWatchList(String paramString, JSONObject paramJSONObject)
  {
    try
    {
      if (!StringUtil.isEmpty(paramString))
      {
        if (paramJSONObject == null) {
          paramJSONObject = JsonUtil.parse(paramString);
        }
        int count;
        try
        {
          // optInt returns 0 for a missing or non-numeric count, so the tab title is updated only
          // when the server sends a positive count.
          count = paramJSONObject.optInt("count");
        }
        catch (Exception localException1)
        {
          count = 0;
        }
        JSONArray localJSONArray = paramJSONObject.optJSONArray("data");
        if (localJSONArray != null)
        {
          if (localJSONArray.length() > 0)
          {
            // Watch rows are stored in a guard database opened for the logged-in user id read from
            // preferences.
            UserGuardDb guardInfoDao = UserGuardDb.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
            ArrayList<UserGuardInfo> list = new NearbyParser().parseGuardList(this.ownerUserId, paramString);
            guardInfoDao.exists(this.ownerUserId);
            if ((list != null) && (list.size() > 0))
            {
              if (this.watchPage == 0) {
                this.watchList.clear();
              }
              for (int i = 0; i < list.size(); i++)
              {
                UserGuardInfo info = list.get(i);
                if (info != null)
                {
                  // Each guard entry becomes a type 2 row, with its friendly value shown as the
                  // content, and is also inserted for the post's author.
                  CommentsInfo localCommentsInfo = new CommentsInfo();
                  localCommentsInfo.setAvatar(info.getAvatar());
                  localCommentsInfo.setNickname(info.getNickname());
                  localCommentsInfo.setUserid(info.getUserid());
                  localCommentsInfo.setContent(info.getFriendly());
                  localCommentsInfo.setType(2);
                  this.watchList.add(localCommentsInfo);
                  guardInfoDao.insert(this.ownerUserId, info);
                }
              }
            }
            // The page counter advances whenever data was non-empty, even if parsing yielded no
            // entries.
            this.watchPage += 1;
            this.commentAdapter.setComments(this.watchList);
            if ((this.commentAdapter != null) && (count > 0)) {
              this.commentAdapter.setTabTitlesWithWatch(this.commentCount, this.praiseCount, String.valueOf(count), this.tabIndex);
            }
          }
          else
          {
            // An empty response marks the watch list ended; on the first page it clears the rows
            // shown.
            this.watchListEnd = true;
            if (this.watchPage == 0)
            {
              if (this.watchList != null) {
                try
                {
                  this.watchList.clear();
                }
                catch (Exception localException2) {}
              }
              this.commentAdapter.setComments(this.watchList);
            }
          }
        }
      }
    }
    catch (Exception localException3)
    {
      AppLogs.logErrorTelrivio("==33333=====e==" + localException3.getMessage());
    }
  }

  private void sendCountBroadcast(String paramString1, String paramString2)
  {
    // Only posts opened from a list (position 0 or more) report back; an empty string marks the
    // field that did not change.
    if (this.position >= 0)
    {
      Intent localIntent = new Intent("com.telrivio.dynamic.newopreate.action");
      // event_tag 102 carries comment and praise counts with is_praised false for the list screen
      // identified by position and blog_id.
      localIntent.putExtra("event_tag", 102);
      localIntent.putExtra("position", this.position);
      localIntent.putExtra("blog_id", this.blogId);
      localIntent.putExtra("coms", paramString1);
      localIntent.putExtra("praises", paramString2);
      localIntent.putExtra("is_praised", false);
      ApplicationBase.instance.sendBroadcast(localIntent);
    }
  }

  final void showCommentTab(int paramInt)
  {
    // Shows the comment container; paramInt 1 shows the empty text instead of the list, 0 shows
    // the list.
    if (this.tabListLayout1 != null) {
      this.tabListLayout1.setVisibility(View.VISIBLE);
    }
    if (this.tabListLayout2 != null) {
      this.tabListLayout2.setVisibility(View.GONE);
    }
    if (paramInt == 1)
    {
      if (this.commentListView != null) {
        this.commentListView.setVisibility(View.GONE);
      }
      if (this.emptyTextView1 != null) {
        this.emptyTextView1.setVisibility(View.VISIBLE);
      }
      return;
    }
    if (this.commentListView != null) {
      this.commentListView.setVisibility(View.VISIBLE);
    }
    if (this.emptyTextView1 != null) {
      this.emptyTextView1.setVisibility(View.GONE);
    }
  }

  final void showPraiseTab(int paramInt)
  {
    // Praise-tab counterpart of showCommentTab, also used for the watch list.
    if (this.tabListLayout1 != null) {
      this.tabListLayout1.setVisibility(View.GONE);
    }
    if (this.tabListLayout2 != null) {
      this.tabListLayout2.setVisibility(View.VISIBLE);
    }
    if (paramInt == 1)
    {
      if (this.praiseListView != null) {
        this.praiseListView.setVisibility(View.GONE);
      }
      if (this.emptyTextView2 != null) {
        this.emptyTextView2.setVisibility(View.VISIBLE);
      }
      return;
    }
    if (this.praiseListView != null) {
      this.praiseListView.setVisibility(View.VISIBLE);
    }
    if (this.emptyTextView2 != null) {
      this.emptyTextView2.setVisibility(View.GONE);
    }
  }

  private void updateBlogView()
  {
    if (this.blog != null)
    {
      // An empty avatar URL shows the default square header as background.
      if (!StringUtil.isEmpty(this.blog.getAvatar())) {
        ImageLoader.getInstance().displayImage(this.blog.getAvatar(), this.avatarView, this.avatarOptions);
      } else {
        this.avatarView.setBackgroundResource(R.drawable.ms_common_def_header_square);
      }

      this.nameView.setText(this.blog.getNickname());
      // Gender code "1" shows the male icon, "2" the female icon, empty or "3" none.
      if ((StringUtil.isEmpty(this.blog.getGender())) || (this.blog.getGender().equals("3"))) {
        this.genderLayout.setBackgroundDrawable(null);
      } else if (this.blog.getGender().equals("1")) {
        this.genderLayout.setBackgroundResource(R.drawable.ms_male_icon_small);
      } else if (this.blog.getGender().equals("2")) {
        this.genderLayout.setBackgroundResource(R.drawable.ms_female_icon_small);
      }

      if (!StringUtil.isEmpty(this.blog.getAge())) {
        this.ageView.setText(this.blog.getAge());
      } else {
        this.ageView.setText("");
        this.genderLayout.setVisibility(View.GONE);
      }

      if (StringUtil.isNotEmpty(this.blog.getDescription()))
      {
        this.descriptionView.setText(this.blog.getDescription());
        this.descriptionView.setVisibility(View.VISIBLE);
      }
      else
      {
        this.descriptionView.setVisibility(View.GONE);
      }

      String str = this.blog.getSoundtime();
      if (StringUtil.isNotEmpty(str)) {
        this.soundDuration = Long.parseLong(str);
      }
      if (StringUtil.isNotEmpty(this.blog.getSound())) {
        this.soundLayout.setVisibility(View.VISIBLE);
      } else {
        this.soundLayout.setVisibility(View.GONE);
      }

      if (this.blog.getAvatar_verify().equals("1"))
      {
        this.photoPointView.setVisibility(View.VISIBLE);
        this.photoPointView.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
      }
      else
      {
        this.photoPointView.setVisibility(View.GONE);
      }
      // The VIP badge shows only for a non-zero level with a matching entry that has a list image
      // URL; otherwise its bitmap is cleared and it is hidden.
      if ((!StringUtil.isEmpty(this.blog.getVip_level())) && (!this.blog.getVip_level().equals("0")) && (this.vipImages != null) && (this.vipImages.get(this.blog.getVip_level()) != null) && (!StringUtil.isEmpty(this.vipImages.get(this.blog.getVip_level()).getImg_list())))
      {
        this.vipView.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(this.vipImages.get(this.blog.getVip_level()).getImg_list(), this.vipView, this.vipOptions);
      }
      else
      {
        this.vipView.setImageBitmap(null);
        this.vipView.setVisibility(View.GONE);
      }

      // A car_verify value of "1" shows the car badge.
      if ((!StringUtil.isEmpty(this.blog.getCar_verify())) && ("1".equals(this.blog.getCar_verify()))) {
        this.carView.setVisibility(View.VISIBLE);
      } else {
        this.carView.setVisibility(View.GONE);
      }
      this.nameView.setTextColor(ResourceUtil.getColor(R.color.name_main_list_selector));
      if (!StringUtil.isEmpty(this.blog.getDateline())) {
        this.publishTimeView.setText(this.blog.getDateline());
      } else {
        this.publishTimeView.setText("");
      }
      if (this.soundDuration > 0L) {
        // Shown as 1' for a full minute, m'ss" above it, ss" below it
        String timeText;
        if (this.soundDuration > 0L) {
          StringBuffer buffer = new StringBuffer();
          // For example 60 gives 1', 75 gives 1'15" and 65 gives 1'5", because seconds are not
          // zero-padded.
          if (this.soundDuration == 60L) {
            buffer.append("1'");
          } else if (this.soundDuration > 60L) {
            buffer.append(this.soundDuration / 60L).append("'").append(this.soundDuration % 60L).append("\"");
          } else {
            buffer.append(this.soundDuration).append("\"");
          }
          timeText = buffer.toString();
        } else {
          timeText = String.valueOf(this.soundDuration);
        }
        this.soundTimeView.setText(timeText);
      } else {
        // A zero duration hides the time label.
        this.soundTimeView.setVisibility(View.GONE);
      }
      // The praise count is shown in the like slot; "0" or empty leaves the previous text in
      // place.
      if ((StringUtil.isNotEmpty(this.blog.getPraises())) && (!this.blog.getPraises().equals("0"))) {
        this.giftCountView.setText(this.blog.getPraises());
      }
      if ("1".equals(this.blog.getIs_praise())) {
        this.likeView.setBackgroundResource(R.drawable.lp_dynamic_like_icon__pressed);
      } else {
        this.likeView.setBackgroundResource(R.drawable.lp_dynamic_like_icon_n);
      }
      // Comment and share counters follow the same rule: "0" or empty leaves whatever text was
      // there.
      if ((StringUtil.isNotEmpty(this.commentCount)) && (!this.commentCount.equals("0"))) {
        this.commentCountView.setText(this.commentCount);
      }
      if ((StringUtil.isNotEmpty(this.shareCount)) && (!this.shareCount.equals("0"))) {
        this.shareCountView.setText(this.shareCount);
      }
    }
  }

  void playSound(int paramInt)
  {
    // Without a cached clip any mode requests a download; with one, only mode 0 toggles playback.
    if (StringUtil.isEmpty(this.cachedSoundPath))
    {
      this.handler.sendEmptyMessage(0);
    }
    else if (paramInt == 0)
    {
      this.soundPlaying = !this.soundPlaying;
      // Message 2 updates the icon before message 3 starts or stops the player, and both run in
      // that order on the handler.
      this.handler.sendMessage(this.handler.obtainMessage(2, Boolean.valueOf(this.soundPlaying)));
      this.handler.sendMessage(this.handler.obtainMessage(3, Boolean.valueOf(this.soundPlaying)));
    }
  }

  public final void startSoundPlayback(String paramString) {
    // The speaker setting from autoPlay is applied before play, and setSpeakerOn(false) is called
    // again after the focus listener is registered.
    AudioPlayer.setSpeakerOn(this.autoPlay);
    this.soundPlayer.play(paramString);
    // The focus listener switches speaker routing when focus is gained or lost, using the
    // connection state on loss.
    AudioFocusHelper.getInstance().setListener(new AudioFocusHelper.AudioFocusListener() {
      @Override
      public final void onFocusGained() {
        Dynamic_Details_Activity.setSpeakerOn(false);
      }

      @Override
      public final void onFocusLost() {
        if (!NetworkState.getInstance().isConnected()) {
          Dynamic_Details_Activity.setSpeakerOn(true);
          return;
        }
        Dynamic_Details_Activity.setSpeakerOn(false);
      }
    });
    setSpeakerOn(false);
    // Audio focus and the wake lock are held until the listener reports an end state or
    // stopSoundPlayback runs.
    AudioFocusHelper.getInstance().requestFocus();
    acquireWakeLock();

  }

  public final void stopSoundPlayback()
  {
    if (this.soundPlayer != null)
    {
      // The player is stopped before focus and the wake lock are released, so nothing keeps
      // playing without them.
      this.soundPlayer.stop();
      AudioPlayer.setSpeakerOn(false);
    }
    AudioFocusHelper.getInstance().stop();
    releaseWakeLock();
  }

  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    default:
      return;
    case R.id.leftButton:
    case R.id.rl_leftButton:
      finish();
      return;
    case R.id.rightButton:
      MenuDialog menuDialog = new MenuDialog(this);
      List<MenuItem> localArrayList = new ArrayList<>();
      // Menu id 2 is the detail entry and id 1 toggles following, labelled from isFollowed;
      // MoreMenuListener handles the choice.
      MenuItem followItem = this.isFollowed.booleanValue() ? new MenuItem(1, "取消关注") : new MenuItem(1, "关注");
      localArrayList.add(new MenuItem(2, "查看详情"));
      localArrayList.add(followItem);
      menuDialog.setItems(localArrayList);
      menuDialog.setTitle("更多操作");
      menuDialog.setActionListener(new MoreMenuListener(this));
      menuDialog.show();
      return;
    case R.id.button_gift:
      // The gift shop opens only when the author's id is known.
      if (StringUtil.isNotEmpty(this.blogUserId))
      {
        Intent localIntent = new Intent(this, GiftShopActivity.class);
        localIntent.putExtra("userId", this.blogUserId);
        startActivity(localIntent);
      }
      return;
    case R.id.button_chat:
      if (StringUtil.isNotEmpty(this.blogUserId)) {
        // The author id "8000" opens ChatActivity; any other id opens NewChatActivity with an
        // empty distance extra.
        if ((this.blogUserId != null) && (this.blogUserId.equals("8000"))) {
          Intent chatIntent = new Intent(this, ChatActivity.class);
          chatIntent.putExtra("userid", this.blogUserId);
          startActivity(chatIntent);
        } else {
          Intent chatIntent = new Intent(this, NewChatActivity.class);
          chatIntent.putExtra("userid", this.blogUserId);
          chatIntent.putExtra("distance", "");
          startActivity(chatIntent);
        }
      }
      return;
    }
  }

  void changeFollow(String paramString, int paramInt)
  {
    RequestParams localRequestParams;
    // paramInt 2 unfollows, any other value follows; FollowCallback handles the result.
    if (paramInt == 2) {
      localRequestParams = new RequestParams("http://friend.app.example/delfollow.php");
    } else {
      localRequestParams = new RequestParams("http://friend.app.example/addfollow.php");
    }
    HttpHelper.applyRequestParams(localRequestParams);
    localRequestParams.addBodyParameter("userid", paramString);
    localRequestParams.setCacheMaxAge(0L);
    this.detailRequest = x.http().get(localRequestParams, new FollowCallback(this));
  }

  void loadBlogDetail(String paramString, final int paramInt)
  {
    RequestParams localRequestParams = new RequestParams("http://blog.app.example/blog_detail.php");
    HttpHelper.applyRequestParams(localRequestParams);
    localRequestParams.addBodyParameter("blog_id", paramString);
    localRequestParams.setCacheMaxAge(0L);
    // The handle replaces detailRequest, so onDestroy can cancel this request.
    this.detailRequest = x.http().get(localRequestParams, new Callback.CommonCallback<String>()
    {
      @Override
      public final void onCancelled(Callback.CancelledException paramAnonymousCancelledException)
      {
        Dynamic_Details_Activity.this.onBlogLoadFinished(false);
      }

      @Override
      public final void onError(Throwable paramAnonymousThrowable, boolean paramAnonymousBoolean)
      {
        Dynamic_Details_Activity.this.onBlogLoadFinished(false);
        HttpHelper.resolveErrorCode(paramAnonymousThrowable);
        EventReporter.trackEvent(75);
      }

      @Override
      public final void onFinished()
      {
      }

      @Override
      public final void onSuccess(String paramAnonymousString)
      {
        // The load is treated as finished and successful before the body is checked, so a non-zero
        // errno still shows the content state.
        Dynamic_Details_Activity.this.onBlogLoadFinished(true);
        if (StringUtil.isNotEmpty(paramAnonymousString))
        {
          JSONObject localJSONObject = JsonUtil.parse(paramAnonymousString);
          if ((localJSONObject != null) && (localJSONObject.optInt("errno") == 0)) {
            Dynamic_Details_Activity.this.applyBlogDetail(paramAnonymousString, localJSONObject);
          }
          // Event 74 marks a successful response and event 75 an error.
          EventReporter.trackEvent(74);
        }
      }
    });
  }

  void applyBlogDetail(String paramString, JSONObject paramJSONObject)
  {
    if ((paramJSONObject == null) || (paramString == null)) {
      return;
    }
    // The whole response body is parsed into a new BlogEntity that replaces the current one.
    BlogEntity localBlogEntity = (BlogEntity)GsonHolder.gson.fromJson(paramString, new BlogEntityTypeToken(this).getType());
    if (localBlogEntity != null)
    {
      this.blog = localBlogEntity;
      // An update broadcast goes out first, then the header and fields are rebuilt from the new
      // entity.
      sendBroadcast(new Intent("com.telrivio.update.blog.info.action"));
      bindBlogData();
      // The comment count comes from the JSON for updateBlogView, then is reread from blog; with
      // JSON "4" and entity "6" the header shows "4" and the field ends as "6".
      this.commentCount = paramJSONObject.optString("comments");
      this.giftCount = paramJSONObject.optString("gifts");
      updateBlogView();
      if (this.blog != null)
      {
        this.commentCount = this.blog.getComments();
        this.praiseCount = this.blog.getPraises();
      }
      if (this.commentAdapter != null) {
        // The tab titles include the watchman count from the entity.
        this.commentAdapter.setTabTitlesWithWatch(this.commentCount, this.praiseCount, this.blog.getWatchmans(), this.tabIndex);
      }
    }
  }

  void onBlogLoadFinished(boolean paramBoolean)
  {
    this.loadingFlag = false;
    if ((this.commentListView != null) && (paramBoolean))
    {
      // On success the pull-to-refresh header of the comment list is stamped with the current time
      // in MM-dd HH:mm format.
      long l = System.currentTimeMillis();
      String str = 0L == l ? "" : this.dateFormat.format(new Date(l));
      this.commentListView.i().a(str);
    }
    finishLoading(2);
    // Failure hides the input bar and shows the network error in the progress area.
    if (paramBoolean) {
      showState(1);
    } else {
      if (this.inputLayout != null)
      {
        this.inputLayout.setVisibility(View.GONE);

      }
      showState(2);
    }
  }

  void downloadSound()
  {
    // Downloads only when nothing is cached and the blog has a sound URL. The file name comes from
    // MediaManager.getFileBaseName.
    if ((StringUtil.isEmpty(this.cachedSoundPath)) && (!StringUtil.isEmpty(this.soundUrl)))
    {
      RequestParams localRequestParams = new RequestParams(this.soundUrl);
      HttpHelper.applyRequestParams(localRequestParams);
      // The clip is saved in the app audio directory; SoundDownloadCallback handles the result.
      localRequestParams.setSaveFilePath(new StringBuilder(String.valueOf(AppDirectories.audioDir)).append("/")
              .append(MediaManager.getFileBaseName(this.soundUrl)).toString());
      x.http().get(localRequestParams, new SoundDownloadCallback(this));
    }
  }

  protected final void showTextTooLongDialog()
  {
    CustomizeDialog localCustomizeDialog = new CustomizeDialog(this);
    localCustomizeDialog.showLeftMessage("你输入的文字超过了规定的字数,请重新编辑");
    localCustomizeDialog.setCancelable(true);
    localCustomizeDialog.setButtonTexts(getString(R.string.dialog_ok), null, null);
    // The single OK button's listener has no effect, so the dialog just closes and the text stays
    // for editing.
    localCustomizeDialog.setButtons(CustomzieHelp.DialogType.ok, new CustomizeDialog.DialogButtonListener()
    {
      @Override
      public final void onButtonClick(CustomzieHelp.DialogPick paramAnonymousDialogPick, CustomizeDialog paramAnonymousCustomizeDialog, Object paramAnonymousObject1, Object paramAnonymousObject2)
      {
        CustomzieHelp.DialogPick.ok.equals(paramAnonymousDialogPick);
      }
    });
    localCustomizeDialog.show();
  }

  void sendComment()
  {
    String atName = null;
    String content = inputEditText.getText().toString();
    // Empty input or a send already in progress does nothing.
    if (StringUtil.isNotEmpty(content) && !sendingComment) {
      sendingComment = true;

      String atNameWithColon;
      if (StringUtil.isNotEmpty(replyNickname)) {
        atNameWithColon = "@".concat(replyNickname).concat(":");
        atName = "@".concat(replyNickname);
      } else {
        atNameWithColon = null;
      }

      // A message that is only the mention, such as "@Ann:" or "@Ann" when replying to Ann, shows
      // a toast and is not sent.
      if (((!StringUtil.isEmpty(atNameWithColon)) && (atNameWithColon.equals(content))) || ((!StringUtil.isEmpty(atName)) && (atName.equals(content)))) {
        ToastHelper.showToast(this, "请填写评论内容", 1);
        sendingComment = false;
      } else {
        // Every occurrence of the mention is removed, so "@Ann:hi" becomes "hi"; the colon form is
        // checked before the bare form.
        if (StringUtil.isNotEmpty(replyNickname) && content.indexOf("@".concat(replyNickname).concat(":")) >= 0) {
          commentText = content.replace("@".concat(replyNickname).concat(":"), "");
        } else if (StringUtil.isNotEmpty(replyNickname) && content.indexOf("@".concat(replyNickname)) >= 0) {
          commentText = content.replace("@".concat(replyNickname), "");
        } else {
          commentText = content;
        }

        if (StringUtil.isEmpty(commentText)) {
          ToastHelper.showToast(this, "请填写评论内容", 1);
          sendingComment = false;
        }else {
          RequestParams localRequestParams = new RequestParams("http://blog.app.example/comment_publish.php");
          HttpHelper.applyRequestParams(localRequestParams);
          localRequestParams.addBodyParameter("blog_id", blogId);
          localRequestParams.addBodyParameter("content", commentText);
          // For a top-level comment replyUserId may be empty or null; CommentPublishCallback
          // handles the reply.
          localRequestParams.addBodyParameter("replyto_userid", replyUserId);
          x.http().post(localRequestParams, new CommentPublishCallback(this));
        }
      }
    }
  }

  void addLocalComment(String paramId, String paramDateline)
  {
    // Builds the new row locally from the user's own profile, so it appears without reloading the
    // list.
    CommentsInfo info = new CommentsInfo();
    info.id = paramId;
    info.content = this.commentText;
    info.userid = this.myUserId;
    info.nickname = this.myNickname;
    info.avatar = this.myAvatar;
    info.avatar_verify = this.myAvatarVerify;
    info.vip_level = this.myVipLevel;
    info.replyto_userid = this.replyUserId;
    info.replyto_nickname = this.replyNickname;
    info.dateline = paramDateline;
    info.blog_id = this.blogId;
    info.setType(0);
    if (this.comments != null)
    {
      // When the list was empty, the current tab is switched from its empty text to the list
      // before the first row is added.
      if (this.comments.size() == 0)
      {
        if (this.tabIndex == 1) {
          showPraiseTab(0);
        } else {
          showCommentTab(0);
        }
      }
      // New comments go to the front, matching the order in which rows are shown.
      this.comments.add(0, info);
    }
    if (this.inputEditText != null)
    {
      this.inputEditText.setHint("写评论");
      this.inputEditText.setText("");
    }
    // The count rises by one, for example "4" becomes "5"; an empty count becomes "1".
    if (StringUtil.isNotEmpty(this.commentCount))
    {
      this.commentCount = String.valueOf(StringUtil.toInt(this.commentCount) + 1);
      this.commentCountView.setText(this.commentCount);
    }
    else
    {
      this.commentCount = "1";
      this.commentCountView.setText(this.commentCount);
    }
    if ((this.position >= 0) && (StringUtil.isNotEmpty(this.commentCount)))
    {
      Intent intent = new Intent("com.telrivio.dynamic.newopreate.action");
      intent.putExtra("event_tag", 102);
      intent.putExtra("position", this.position);
      intent.putExtra("blog_id", this.blogId);
      intent.putExtra("coms", this.commentCount);
      ApplicationBase.instance.sendBroadcast(intent);
    }
    // Posts the new comment with event_tag 2 on the details action; this activity's own receiver
    // only reacts to tag 1 there.
    Intent intent = new Intent("com.telrivio.dynamic.details.action");
    intent.putExtra("event_tag", 2);
    intent.putExtra("blog_info", info);
    sendBroadcast(intent);
    if (this.commentAdapter != null)
    {
      // The adapter is pointed at comments only on tab 0, so a praise or watch view keeps its rows
      // while its titles refresh.
      if (this.tabIndex == 0) {
        this.commentAdapter.setComments(this.comments);
      }
      // The tab title count is then taken from the updated comment count.
      this.commentAdapter.setTabTitles(this.commentCount, this.praiseCount, this.tabIndex);
    }
    if ((this.tabIndex == 0) && (this.comments != null)) {
      this.comments.size();
    }
    // Reply state is reset so the next comment is top-level unless another reply is chosen.
    this.replyNickname = "";
    this.replyUserId = "";
    this.commentText = "";
    this.inputEditText.postDelayed(new HideKeyboardRunnable(this), 100L);
  }

  void showWaitDialog()
  {
    // Each call builds a new dialog and stores it in loadingDialog.
    this.loadingDialog = new WaitDialog(this);
    this.loadingDialog.create();
    this.loadingDialog.display();
  }

  void showCopyMenu(String paramString)
  {
    // Empty text shows no menu; otherwise a one-entry copy menu carries the text as its data.
    if (!StringUtil.isEmpty(paramString))
    {
      ArrayList<MenuItem> localArrayList = new ArrayList<>(4);
      localArrayList.add(new MenuItem(1, "复制"));
      MenuDialog localMenuDialog = new MenuDialog(this);
      localMenuDialog.hideTitle();
      localMenuDialog.setCanceledOnTouchOutside(true);
      localMenuDialog.setItems(localArrayList);
      localMenuDialog.setData(paramString);
      localMenuDialog.setActionListener(new CopyMenuListener(this));
      localMenuDialog.show();
    }
  }

  void showCommentMenu(CommentsInfo paramCommentsInfo)
  {
    if (paramCommentsInfo != null)
    {
      ArrayList<MenuItem> localArrayList = new ArrayList<>(4);
      localArrayList.add(new MenuItem(0, "回复"));
      localArrayList.add(new MenuItem(1, "复制"));
      String str = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
      // Delete (id 2) is offered only when the stored user wrote the comment or owns the post.
      if ((StringUtil.isNotEmpty(str)) && (StringUtil.isNotEmpty(paramCommentsInfo.userid)) && ((paramCommentsInfo.userid.equals(str)) || ((this.blog != null) && (this.blog.getUserid().equals(str))))) {
        localArrayList.add(new MenuItem(2, "删除"));
      }
      MenuDialog localMenuDialog = new MenuDialog(this);
      localMenuDialog.hideTitle();
      localMenuDialog.setCanceledOnTouchOutside(true);
      localMenuDialog.setItems(localArrayList);
      localMenuDialog.setData(paramCommentsInfo);
      localMenuDialog.setActionListener(new CommentMenuListener(this));
      localMenuDialog.show();
    }
  }

  void deleteComment(String paramString)
  {
    // An empty id sends nothing; CommentDeleteCallback receives the id to remove the row after the
    // server replies.
    if (StringUtil.isNotEmpty(paramString))
    {
      RequestParams localRequestParams = new RequestParams("http://blog.app.example/comment_delete.php");
      HttpHelper.applyRequestParams(localRequestParams);
      localRequestParams.addBodyParameter("comment_id", paramString);
      x.http().get(localRequestParams, new CommentDeleteCallback(this, paramString));
    }
  }

  void removeComment(String paramString)
  {
    if ((this.comments != null) && (this.comments.size() > 0))
    {
      int size = this.comments.size();
      int i = 0;
      while (i < size)
      {
        CommentsInfo info = this.comments.get(i);
        // Scans for the first row whose id matches and removes only that one.
        if ((info == null) || (!info.getId().equals(paramString)))
        {
          i++;
          continue;
        }
        try
        {
          this.comments.remove(i);
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
        break;
      }
      // The count drops by one even if no row matched, for example "3" becomes "2", and "1"
      // becomes "0", which shows the plain comment label.
      this.commentCount = String.valueOf(StringUtil.toInt(this.commentCount) - 1);
      if (this.blog != null) {
        this.blog.setComments(this.commentCount);
      }
      if ((StringUtil.isNotEmpty(this.commentCount)) && (!this.commentCount.equals("0"))) {
        this.commentCountView.setText(this.commentCount);
      } else {
        this.commentCountView.setText("评论");
      }
      // Reports the new count to the list screen with event_tag 102 when the post came from a
      // list.
      if ((this.position >= 0) && (StringUtil.isNotEmpty(this.commentCount)))
      {
        Intent intent = new Intent("com.telrivio.dynamic.newopreate.action");
        intent.putExtra("event_tag", 102);
        intent.putExtra("position", this.position);
        intent.putExtra("blog_id", this.blogId);
        intent.putExtra("coms", this.commentCount);
        ApplicationBase.instance.sendBroadcast(intent);
      }
      if (this.commentAdapter != null)
      {
        this.commentAdapter.setComments(this.comments);
        this.commentAdapter.setTabTitles(this.commentCount, this.praiseCount, this.tabIndex);
      }
      this.comments.size();
    }
  }

  void praiseBlog(BlogEntity paramBlogEntity, ImageView paramImageView) {
    RequestParams localRequestParams = new RequestParams("http://blog.app.example/blog_praises.php");
    HttpHelper.applyRequestParams(localRequestParams);
    // PraiseCallback receives the entity and icon so onPraiseSuccess can update both.
    localRequestParams.addBodyParameter("blog_id", paramBlogEntity.getId());
    x.http().post(localRequestParams, new PraiseCallback(this, paramBlogEntity, paramImageView));
  }

  void onPraiseSuccess(BlogEntity paramBlogEntity, ImageView paramImageView)
  {
    // The new count is the entity's praise count plus one, for example "9" becomes "10", and is
    // written back to that entity.
    this.praiseCount = String.valueOf(StringUtil.toInt(paramBlogEntity.getPraises()) + 1);
    paramBlogEntity.setPraises(this.praiseCount);
    if (this.blog != null)
    {
      // Marks the post praised so the next tap only animates instead of requesting again.
      this.blog.setIs_praise("1");
      this.likeView.setBackgroundResource(R.drawable.lp_dynamic_like_icon__pressed);
    }
    if (this.giftCountView != null) {
      this.giftCountView.setText(this.praiseCount);
    }
    if (this.commentAdapter != null)
    {
      this.commentAdapter.setTabTitles(this.commentCount, this.praiseCount, this.tabIndex);
      this.commentAdapter.notifyDataSetChanged();
    }
    startLikeAnimation(paramImageView);
    AppLogs.logErrorTelrivio("===详情页点完赞=position===" + this.position);
    if (this.position >= 0)
    {
      Intent intent = new Intent("com.telrivio.dynamic.newopreate.action");
      // event_tag 101 sends the whole updated entity back to the list at position.
      intent.putExtra("event_tag", 101);
      intent.putExtra("blog", paramBlogEntity);
      intent.putExtra("position", this.position);
      ApplicationBase.instance.sendBroadcast(intent);
    }
    // On the praise tab the first page reloads so the new praise appears in the list.
    if (this.tabIndex == 1) {
      loadComments(0);
    }
  }

  private void startLikeAnimation(final ImageView paramImageView)
  {
    if (paramImageView != null) {
      // Posted through runOnUiThread so it can be called from a network callback.
      runOnUiThread(new Runnable()
      {
        @Override
        public final void run()
        {
          Animation anim = AnimationUtils.loadAnimation(Dynamic_Details_Activity.this, R.anim.gift_dialog_show);
          paramImageView.startAnimation(anim);

        }
      });
    }
  }

  @Override
  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
    boolean bool=false;
    // KEYCODE_BACK without repeat finishes and returns false. Repeats and other keys go to
    // super.
    if ((paramInt == KeyEvent.KEYCODE_BACK) && (paramKeyEvent.getRepeatCount() == 0))
    {
      finish();

    }else{
      bool = super.onKeyDown(paramInt, paramKeyEvent);
    }

    return bool;
  }

  @Override
  public void finish()
  {
    // Stopping here covers both the back key and the left button, so the clip does not outlive the
    // screen.
    super.finish();
    stopSoundPlayback();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // The receiver is unregistered once and the field nulled.
    if (this.detailsReceiver != null) {
      unregisterReceiver(this.detailsReceiver);
    }
    this.detailsReceiver = null;
    // Only the last comment request and the last request stored in detailRequest are cancelled.
    if ((this.commentsRequest != null) && (!this.commentsRequest.isCancelled()))
    {
      this.commentsRequest.cancel();
    }
    if ((this.detailRequest != null) && (!this.detailRequest.isCancelled())) {
      this.detailRequest.cancel();
    }
    this.commentsRequest = null;
    // Lists are cleared and released; callbacks that arrive later find comments and praises null.
    if (this.comments != null)
    {
      this.comments.clear();
      this.comments = null;
    }
    this.commentListView = null;
    if (this.praises != null)
    {
      this.praises.clear();
      this.praises = null;
    }

    this.praiseListView = null;
    this.listAdapter = null;
    this.lastText = null;
    this.lastHint = null;
    this.tabIndex = 0;
    this.needsRefresh = false;
    this.loadingFlag = true;
    this.loadingMore = false;
    this.praisesEnd = false;
    this.commentsEnd = false;
    System.gc();
    AppLogs.logErrorTelrivio("===动态详情onDestroy=====");
  }

  private final class DetailsReceiver extends BroadcastReceiver
  {
    private DetailsReceiver()
    {
    }

    @Override
    public final void onReceive(Context paramContext, Intent paramIntent)
    {
      // event_tag defaults to -1, which matches none of the handled cases.
      int i = paramIntent.getIntExtra("event_tag", -1);
      if ("com.telrivio.dynamic.details.action".equals(paramIntent.getAction()))
      {
        switch (i)
        {
        default:
          return;
        // Tag 1 on the details action replaces the comment count text, provided the value is
        // non-empty.
        case 1:
          String nums = paramIntent.getStringExtra("dynamic_nums");
          if ((StringUtil.isNotEmpty(nums)) && (Dynamic_Details_Activity.this.commentCountView != null))
          {
            Dynamic_Details_Activity.this.commentCount = nums;
            Dynamic_Details_Activity.this.commentCountView.setText(Dynamic_Details_Activity.this.commentCount);
          }
        }

      }else {
        if ("com.telrivio.view.action_sound_play_operate.action".equals(paramIntent.getAction())) {
          // Tag 2 on the sound action only resets the icon and flag; the player itself is not
          // stopped here.
          if (i == 2) {
            Dynamic_Details_Activity.this.soundPlaying = false;
            Message localMessage = new Message();
            localMessage.what = 2;
            localMessage.obj = false;
            Dynamic_Details_Activity.this.handler.sendMessage(localMessage);
          }
        }else {
          if ("com.telrivio.seng.blog.gift.action".equals(paramIntent.getAction())) {
            // A gift broadcast reloads the whole post detail so counters match the server.
            Dynamic_Details_Activity.this.loadBlogDetail(Dynamic_Details_Activity.this.blogId, 2);
          }else {
            if ("com.telrivio.view.action_watch_list_change".equals(paramIntent.getAction())) {
              AppLogs.logErrorTelrivio("====详情页面==更新贡献榜======");
            }else {
              if ("com.telrivio.dynamic.newopreate.action".equals(paramIntent.getAction())) {
                // Tag 103 raises the share count by one, but only when the shared blog id equals
                // this post's id.
                if (i == 103)
                {
                  String blogid = paramIntent.getStringExtra("share_blog_id");
                  if ((StringUtil.isNotEmpty(blogid)) && (Dynamic_Details_Activity.this.blog != null) && (Dynamic_Details_Activity.this.blog.getId() != null) && (Dynamic_Details_Activity.this.blog.getId().equals(blogid)))
                  {
                    Dynamic_Details_Activity.this.blog.setShares(StringUtil.increment(Dynamic_Details_Activity.this.blog.getShares()));
                    Dynamic_Details_Activity.this.shareCount = Dynamic_Details_Activity.this.blog.getShares();
                    Dynamic_Details_Activity.this.updateBlogView();
                    if (Dynamic_Details_Activity.this.commentAdapter != null) {
                      Dynamic_Details_Activity.this.commentAdapter.notifyDataSetChanged();
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }
}
