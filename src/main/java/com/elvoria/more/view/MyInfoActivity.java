/*
 * Renders one user's profile screen for the user id passed in the launch intent, and keeps it
 * current while it is open. onCreate binds the views, seeds the blog strip, then starts background
 * tasks for guards, user info, albums, blogs, medals and dynamics. Their results come back through
 * onResult, keyed by task id; list results are posted as Messages to the handler, which changes
 * views in posting order. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, adjusts follow, fan and blog counts, reloads albums or dynamics, or swaps in a new
 * UserInfo. refreshUserInfo re-renders every profile field from userInfo after each swap and on
 * every resume; sign-sound playback passes between onClick, a downloader, the handler and the
 * player listener.
 */
package com.elvoria.more.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvoria.chat.activity.GiftDetailActivity;
import com.elvoria.chat.asynctask.NearbyListTask;
import com.elvoria.chat.entity.Gift;
import com.elvoria.common.activity.AlertDialogActivity;
import com.elvoria.common.activity.GuardDialogActivity;
import com.elvoria.common.audio.AudioFocusHelper;
import com.elvoria.common.image.ImageDisplayer;
import com.elvoria.common.util.AppDirectories;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.common.util.JsonUtils;
import com.elvoria.common.view.StrokeTextView;
import com.elvoria.common.view.XScrollView;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.event.PickEventListener;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.tools.EventReporter;
import com.elvoria.control.tools.MediaManager;
import com.elvoria.control.util.MessageUtil;
import com.elvoria.control.util.NetworkState;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.dynamic.db.BlogTaskDb;
import com.elvoria.dynamic.db.TaskUploadDb;
import com.elvoria.dynamic.entity.BlogEntity;
import com.elvoria.dynamic.view.Dynamic_Multipic_Activity;
import com.elvoria.dynamic.view.MyBlogActivity;
import com.elvoria.model.album.PhotoNavigator;
import com.elvoria.model.db.AlbumDao;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.model.entity.UserAlbumInfo;
import com.elvoria.model.net.ApkDownloader;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.nearby.entity.MedalIconEntity;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.elvoria.more.entity.VipImage;
import com.elvoria.more.helper.RedDotStore;
import com.elvoria.more.task.GuardListTask;
import com.elvoria.more.task.LoadBlogListTask;
import com.elvoria.more.task.MedalListTask;
import com.elvoria.nearby.adapter.GiftAdapter;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.MyGift;
import com.elvoria.nearby.entity.UserHonor;
import com.elvoria.nearby.task.FetchAlbumListTask;
import com.elvoria.nearby.task.FetchUserInfoTask;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.nearby.view.LevelActivity;
import com.elvoria.nearby.view.layout.GuardItemView;
import com.elvoria.nearby.view.layout.NoScrollGridView;
import com.elvoria.user.dao.UserGuardDb;
import com.elvoria.user.manager.UserManager;
import com.elvoria.user.model.UserGuardInfo;
import com.elvoria.user.model.UserInfo;
import com.elvoria.user.model.UserPhotos;
import com.elvoria.view.ActivityLauncher;
import com.elvoria.view.BaseActivity;
import com.elvoria.view.PhotoParamsBuilder;
import com.elvoria.view.ViewEventTag;
import com.elvoria.view.adapter.AlbumGalleryAdapter;
import com.elvoria.view.adapter.BlogAdapter;
import com.elvoria.view.activity.GuardListActivity;
import com.elvoria.view.activity.SetHelpActivity;
import com.elvoria.view.activity.SetYourCarActivity;
import com.elvoria.view.activity.SetYourPhotoActivity;
import com.elvoria.view.activity.ShowAuthPhotoActivity;
import com.elvoria.view.activity.UserBaseInfoActivity;
import com.elvoria.view.custom.scrollview.BlogHorizontalScrollView;
import com.elvoria.view.custom.scrollview.MyHorizontalScrollView;
import com.elvoria.view.custom.scrollview.MyScrollViewForPath;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.sjb.audio.AudioPlayer;
import com.dorrerel.tools.SharePreferenceHelp;
import com.elvoria.model.broadcast.AppBroadcasts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Works as three callbacks at once. As View.OnClickListener, onClick serves the view ids that are
 * not routed to the clickListener field. As TaskCallback, onResult receives every background
 * task's result, told apart by task id. As the scroll listener set in onCreate, onScroll fades the
 * title bar and triggers the second blog load.
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener, TaskCallback,
        MyScrollViewForPath.OnScrollChangedListener {
    /**
     * Set to this activity in onCreate and reset to null in onDestroy, so it is non-null only
     * between those two calls; other code that reads it must handle null.
     */
    public static MyInfoActivity instance = null;
    /**
     * Set to true in onCreate and again in every onResume; no code in this class ever sets it to
     * false.
     */
    public static boolean isForeground = true;
    private LinearLayout guardListBox;
    private LinearLayout guardContentBox;
    private LinearLayout medalListBox;
    private ImageView signSoundIcon;
    private ImageView signSoundAnimView;
    private ImageView angelHeadImage;
    private ImageView photoRecordImage;
    private ImageView yourselfPhotoPoint;
    private TextView titleTextView;
    private TextView ageTextView;
    private TextView constellationTextView;
    private TextView addressTextView;
    private TextView signTextView;
    private TextView distanceTextView;
    private TextView onlineTextView;
    private TextView educationTextView;
    private TextView incomeTextView;
    private TextView loveTextView;
    /**
     * Taken from the "userid" intent extra in onCreate and passed to every task started here.
     * refreshUserInfo calls Long.parseLong on it whenever the online field is non-empty, so it
     * must then be a decimal string or that call throws NumberFormatException.
     */
    String userId;
    private GiftAdapter giftAdapter;
    private MyHorizontalScrollView albumScrollView;
    private AlbumGalleryAdapter albumAdapter;
    private BlogHorizontalScrollView blogScrollView;
    private BlogAdapter blogAdapter;
    private NoScrollGridView giftGridView;
    private XScrollView scrollView;
    private ImageView contactHeadView;
    private RelativeLayout vipLevelLayout;
    private ImageView vipLevelStar;
    private ImageView vipLevelImage;
    private StrokeTextView tuhaoLevelTextView;
    private StrokeTextView charmLevelTextView;
    private ImageView userLevel1ImageView;

    private ImageView userLevel2ImageView;
    private ImageView jobImageView;
    /**
     * Options for the car image: memory and disk caching, exact scaling to the view, and RGB_565
     * decoding, which stores 2 bytes per pixel instead of ARGB_8888's 4 and drops alpha.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    /**
     * Shows the same placeholder drawable while loading and after a failure; used for the large
     * avatar and for the VIP level badge.
     */
    private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ms_data_bg).showImageOnFail(R.drawable.ms_data_bg).cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * Starts as an empty UserInfo and is replaced wholesale, never merged, by the cached copy in
     * onResume, by the task 1 result in onResult, or by the user-info-change broadcast; each
     * replacement is followed by refreshUserInfo.
     */
    UserInfo userInfo = new UserInfo();
    private UserManager userManager = new UserManager();
    /**
     * True from the moment the sign-sound icon is tapped until message 25 resets it or the next
     * onClick clears it; onClick reads it to stop playback before handling any other tap.
     */
    boolean isPlayingSignSound = false;
    /**
     * Its listener is attached in onCreate before any play call, so state changes always reach
     * soundPlayListener.
     */
    private AudioPlayer soundPlayer = new AudioPlayer();
    private List<MyGift> giftList = new ArrayList<>();
    /**
     * Used only for the top guard's avatar in the angel view; it goes through the ImageDisplayer
     * displayer and falls back to the angel background drawable while loading or on failure.
     */
    private DisplayImageOptions angelImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ms_details_angel_bj).showImageOnFail(R.drawable.ms_details_angel_bj).cacheInMemory(true).cacheOnDisc(true).displayer(new ImageDisplayer()).imageScaleType(ImageScaleType.EXACTLY).build();
    /**
     * Null until the first non-empty guard message arrives. Element 0 is the top guard whose
     * fields drive the angel avatar, the label and the avatar-tap dialog.
     */
    private ArrayList<UserGuardInfo> guardInfoList = null;
    /**
     * Fetched lazily from signSoundAnimView's background on the first play in message 2023, so
     * that background must be an AnimationDrawable or the cast throws ClassCastException.
     */
    private AnimationDrawable signSoundAnimation = null;
    /**
     * Maps a VIP level string to the image for that level; read by refreshUserInfo through
     * userInfo.getVip_level().
     */
    private Map<String, VipImage> vipImageMap = null;
    /**
     * After loadAlbums, index 0 always holds an empty UserAlbumInfo placeholder cell and real
     * photos start at index 1; album click handlers rely on that offset.
     */
    ArrayList<UserAlbumInfo> albumInfoList = new ArrayList<>();
    /**
     * Backs blogAdapter. After the task 4 result it holds an empty placeholder BlogEntity at index
     * 0 followed by up to three hot blogs, four entries at most.
     */
    private ArrayList<BlogEntity> blogList = new ArrayList<>();
    /**
     * Full blog list from the task 4 result; the strip shows only its first three entries, and the
     * receiver's delete branch pulls replacements from it.
     */
    private ArrayList<BlogEntity> hotBlogList = null;
    private List<MedalIconEntity> medalList = new ArrayList<>();
    /**
     * String count shown in blogNumTextView: set from the cache size in onCreate, overwritten by
     * the server count in task 4, and lowered by one per deleted blog.
     */
    String blogCount = "";
    /**
     * Set true just before the single scroll-triggered load, so onScroll starts the second blog
     * page at most once per activity.
     */
    private boolean hasLoadedMoreBlogs = false;
    /**
     * True from loadBlogs until onResult's task 12 branch clears it; while true, onScroll does not
     * start the second page.
     */
    private boolean isLoadingBlogs = false;
    private String blogUrl = "http://blog.example/blog_general.php";

    /**
     * Forwards only player states -1 and 2, as message 25 with the state in arg1, and ignores
     * every other state. Posting to the handler makes the view reset happen on the handler's
     * thread instead of the player's callback thread. The record and progress callbacks are empty
     * because this screen only plays sounds.
     */
    private AudioPlayer.RecordListener soundPlayListener = new AudioPlayer.RecordListener() {
        @Override
        public void onPlayStateChanged(int state) {
            if (state == -1 || state == 2) {
                Message msg = new Message();
                msg.what = 25;
                msg.arg1 = state;
                if (MyInfoActivity.this.handler != null) {
                    MyInfoActivity.this.handler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onRecordProgress(long time, float result) {
        }

        @Override
        public void onPlayProgress(long time, float result) {
        }

        @Override
        public void onRecordFinished(AudioPlayer.VoiceRecord voiceRecord, boolean isSuccess) {
        }
    };
    /**
     * Handles the six views wired to it in initView: picture row, large avatar, blog row, guard
     * title, angel avatar and photo-verification link. Every case returns, and unknown ids fall
     * through to default, which does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_picture:
                    // The false flag here differs from the true passed when album cell 0 is tapped
                    // in loadAlbums; both open the same photo view for this user's id and
                    // nickname.
                    ActivityLauncher.launch(ViewEventTag.View_UserPhoto, MyInfoActivity.this, PhotoParamsBuilder.build(MyInfoActivity.this.userInfo.getUserid(), false, MyInfoActivity.this.userInfo.getNickname()));
                    return;
                case R.id.public_contact_head:
                    // Acts only when a large avatar URL exists; otherwise the tap does nothing.
                    if (MyInfoActivity.this.userInfo != null && !StringUtil.isEmpty(MyInfoActivity.this.userInfo.getAvatar_large())) {
                        // With no album entries the gallery holds the avatar alone. Long.parseLong
                        // is applied to getPictrues() and getUserid(), so both must be decimal
                        // strings or the tap throws NumberFormatException.
                        if (MyInfoActivity.this.albumInfoList == null || MyInfoActivity.this.albumInfoList.size() <= 0) {
                            UserPhotos userPhotos = new UserPhotos();
                            ArrayList<DragUserAlbumInfo> info = new ArrayList<>();
                            DragUserAlbumInfo item = new DragUserAlbumInfo();
                            item.m_icoNetWorkUrl = MyInfoActivity.this.userInfo.getAvatar();
                            item.m_imageNetWorkUrl = MyInfoActivity.this.userInfo.getAvatar_large();
                            item.m_myPraiseCount = Long.parseLong(MyInfoActivity.this.userInfo.getPictrues());
                            item.m_id = Long.parseLong(MyInfoActivity.this.userInfo.getUserid());
                            item.status = "1";
                            item.m_myTreadCount = 0;
                            item.m_ord = -1;
                            item.m_praiseCount = 0;
                            info.add(item);
                            userPhotos.setAlbumInfos(info);
                            PhotoNavigator.openPhotos(MyInfoActivity.this.userInfo.getUserid(), userPhotos, 0, true, MyInfoActivity.this.userInfo.getNickname(), false);
                            return;
                        }
                        // Builds a gallery with the avatar first and then a field-by-field copy of
                        // each album entry whose large image URL is non-null; entries with a null
                        // URL are skipped. It always opens at index 0, the avatar. Example: three
                        // album entries with URLs give a four-item gallery starting on the avatar.
                        UserPhotos userPhotos2 = new UserPhotos();
                        ArrayList<DragUserAlbumInfo> userPhotosList = new ArrayList<>();
                        DragUserAlbumInfo defalutInfo = new DragUserAlbumInfo();
                        defalutInfo.m_icoNetWorkUrl = MyInfoActivity.this.userInfo.getAvatar();
                        defalutInfo.m_imageNetWorkUrl = MyInfoActivity.this.userInfo.getAvatar_large();
                        defalutInfo.m_praiseCount = Long.parseLong(MyInfoActivity.this.userInfo.getPictrues());
                        defalutInfo.m_id = Long.parseLong(MyInfoActivity.this.userInfo.getUserid());
                        defalutInfo.status = "1";
                        userPhotosList.add(defalutInfo);
                        for (int i = 0; i < MyInfoActivity.this.albumInfoList.size(); i++) {
                            DragUserAlbumInfo info2 = new DragUserAlbumInfo();
                            if (MyInfoActivity.this.albumInfoList.get(i).m_imageNetWorkUrl != null) {
                                info2.m_icoNetWorkUrl = MyInfoActivity.this.albumInfoList.get(i).m_icoNetWorkUrl;
                                info2.m_id = MyInfoActivity.this.albumInfoList.get(i).m_id;
                                info2.m_imageNetWorkUrl = MyInfoActivity.this.albumInfoList.get(i).m_imageNetWorkUrl;
                                info2.m_myPraiseCount = MyInfoActivity.this.albumInfoList.get(i).m_myPraiseCount;
                                info2.m_myTreadCount = MyInfoActivity.this.albumInfoList.get(i).m_myTreadCount;
                                info2.m_ord = MyInfoActivity.this.albumInfoList.get(i).m_ord;
                                info2.m_praiseCount = MyInfoActivity.this.albumInfoList.get(i).m_praiseCount;
                                info2.status = MyInfoActivity.this.albumInfoList.get(i).status;
                                info2.price = MyInfoActivity.this.albumInfoList.get(i).price;
                                info2.is_praise = MyInfoActivity.this.albumInfoList.get(i).is_praise;
                                info2.unlock_times = MyInfoActivity.this.albumInfoList.get(i).unlock_times;
                                userPhotosList.add(info2);
                            }
                        }
                        userPhotos2.setAlbumInfos(userPhotosList);
                        PhotoNavigator.openPhotos(MyInfoActivity.this.userInfo.getUserid(), userPhotos2, 0, true, MyInfoActivity.this.userInfo.getNickname(), false);
                        return;
                    }
                    return;
                // Opens the user's blog list with "userid" and "userName" extras, the same pair
                // the adapter's event 2 and the dynamic-details row send.
                case R.id.rl_blog:
                    Intent intent = new Intent(MyInfoActivity.this, MyBlogActivity.class);
                    intent.putExtra("userid", MyInfoActivity.this.userInfo.getUserid());
                    intent.putExtra("userName", MyInfoActivity.this.userInfo.getNickname());
                    MyInfoActivity.this.startActivity(intent);
                    return;
                // Passes the whole UserInfo under "UserInfo", so the guard list screen receives
                // the same snapshot that is on screen.
                case R.id.ll_guard_title:
                    Intent intent2 = new Intent(MyInfoActivity.this, GuardListActivity.class);
                    intent2.putExtra("UserInfo", MyInfoActivity.this.userInfo);
                    MyInfoActivity.this.startActivity(intent2);
                    return;
                // With no guards, a network check comes first and a toast ends the tap when
                // offline; otherwise the guard dialog opens with only the user info. With guards,
                // the dialog also receives the top guard, but only when that guard's is_angel is
                // "1".
                case R.id.angel_head_img:
                    if (MyInfoActivity.this.guardInfoList == null || MyInfoActivity.this.guardInfoList.size() <= 0) {
                        if (!NetworkUtil.hasNetwork()) {
                            ToastHelper.showToast(MyInfoActivity.this, "网络异常，请检查网络", 1);
                            return;
                        }
                        Intent intent3 = new Intent(MyInfoActivity.this, GuardDialogActivity.class);
                        intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent3.putExtra("userinfo", MyInfoActivity.this.userInfo);
                        MyInfoActivity.this.startActivity(intent3);
                        return;
                    }
                    UserGuardInfo guardInfo = MyInfoActivity.this.guardInfoList.get(0);
                    // getIs_angel() must not be null here, because equals is called on it
                    // directly.
                    if (guardInfo.getIs_angel().equals("1")) {
                        Intent intent4 = new Intent(MyInfoActivity.this, GuardDialogActivity.class);
                        intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent4.putExtra("userinfo", MyInfoActivity.this.userInfo);
                        intent4.putExtra("guardInfo", guardInfo);
                        MyInfoActivity.this.startActivity(intent4);
                        return;
                    }
                    Intent intent5 = new Intent(MyInfoActivity.this, GuardDialogActivity.class);
                    intent5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent5.putExtra("userinfo", MyInfoActivity.this.userInfo);
                    MyInfoActivity.this.startActivity(intent5);
                    return;
                // Branches on avatar_verify: "1" shows the verified photo, "0" and every unlisted
                // value open the photo-verification setup, and "3" only shows a pending-review
                // toast. getAvatar_verify() must be non-null. After any branch the red-dot store
                // is cleared.
                case R.id.tv_photoAuth:
                    if (MyInfoActivity.this.userInfo != null) {
                        if (MyInfoActivity.this.userInfo.getAvatar_verify().equals("1")) {
                            MyInfoActivity.this.openActivity(new Intent(MyInfoActivity.this, ShowAuthPhotoActivity.class));
                        } else if (MyInfoActivity.this.userInfo.getAvatar_verify().equals("0")) {
                            MyInfoActivity.this.openActivity(new Intent(MyInfoActivity.this, SetYourPhotoActivity.class));
                        } else if (MyInfoActivity.this.userInfo.getAvatar_verify().equals("3")) {
                            MessageUtil.getInstance();
                            MessageUtil.showToast("你已经提交认证，请等待系统审核");
                        } else {
                            MyInfoActivity.this.openActivity(new Intent(MyInfoActivity.this, SetYourPhotoActivity.class));
                        }
                        new RedDotStore().clear();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Created by the no-argument Handler constructor while the activity is being constructed, so
     * it is bound to that thread's looper and every handleMessage below runs there, one message at
     * a time in posting order.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 2 carries a guard list, 3 a medal list, 25 resets the sign-sound
            // playback views, 2023 carries a sound path to play, and 2024 reports a failed sound
            // download. Any other code is ignored.
            switch (msg.what) {
                // An empty or null guard list clears the stored list in place, so its object
                // identity is kept. It then shows the no-watch label, hides the guard rows and
                // title, and resets the angel image to its background drawable.
                case 2:
                    ArrayList<UserGuardInfo> guardInfos = (ArrayList<UserGuardInfo>) msg.obj;
                    if (guardInfos == null || guardInfos.size() <= 0) {
                        if (MyInfoActivity.this.guardInfoList != null) {
                            MyInfoActivity.this.guardInfoList.clear();
                        }
                        MyInfoActivity.this.noWatchLayout.setVisibility(View.VISIBLE);
                        MyInfoActivity.this.hasWatchLayout.setVisibility(View.GONE);
                        MyInfoActivity.this.guardContentBox.setVisibility(View.GONE);
                        MyInfoActivity.this.guardTitleLayout.setVisibility(View.GONE);
                        MyInfoActivity.this.angelHeadImage.setImageBitmap(null);
                        MyInfoActivity.this.angelHeadImage.setBackgroundResource(R.drawable.ms_details_angel_bj);
                        return;
                    }
                    // A non-empty list replaces the stored one, and the guard rows are rebuilt
                    // from scratch. The angel avatar is reloaded when it differs from the stored one.
                    String oldAvatar = MyInfoActivity.this.guardInfoList == null || MyInfoActivity.this.guardInfoList.isEmpty() ? null : MyInfoActivity.this.guardInfoList.get(0).getAvatar();
                    // oldAvatar must be read before this assignment; once the new list is stored,
                    // the comparison would always see the new avatar and the image would never
                    // reload.
                    MyInfoActivity.this.guardInfoList = guardInfos;
                    MyInfoActivity.this.noWatchLayout.setVisibility(View.GONE);
                    MyInfoActivity.this.hasWatchLayout.setVisibility(View.VISIBLE);
                    MyInfoActivity.this.guardContentBox.setVisibility(View.VISIBLE);
                    MyInfoActivity.this.guardTitleLayout.setVisibility(View.VISIBLE);
                    // loadUserData posts the locally stored guards as message 2, and the network
                    // guard task posts message 2 again later; clearing first keeps the second
                    // message from stacking duplicate rows under the first.
                    MyInfoActivity.this.guardListBox.removeAllViews();
                    // When the top guard is not an angel, the rows still show but the label area
                    // flips back to the no-watch state.
                    if (guardInfos.get(0).getIs_angel().equals("1")) {
                        MyInfoActivity.this.angelLayout.setVisibility(View.VISIBLE);
                        if (!guardInfos.get(0).getAvatar().equals(oldAvatar)) {
                            ImageLoader.getInstance().displayImage(guardInfos.get(0).getAvatar(), MyInfoActivity.this.angelHeadImage, MyInfoActivity.this.angelImageOptions);
                        }
                        MyInfoActivity.this.watchNameTextView.setText(MyInfoActivity.this.guardInfoList.get(0).getWatch_name());
                        MyInfoActivity.this.watchHonorTextView.setText(MyInfoActivity.this.guardInfoList.get(0).getWatch_honor());
                    } else {
                        MyInfoActivity.this.noWatchLayout.setVisibility(View.VISIBLE);
                        MyInfoActivity.this.hasWatchLayout.setVisibility(View.GONE);
                    }
                    // watch_type "1", "2" and "3" each pick a label background, and type "1" also
                    // hides the watch name; any other value keeps whatever background was set
                    // before. getWatch_type() must be non-null.
                    if (MyInfoActivity.this.guardInfoList.get(0).getWatch_type().equals("1")) {
                        MyInfoActivity.this.hasWatchLayout.setBackgroundResource(R.drawable.ms_details_angel_label_level);
                        MyInfoActivity.this.watchNameTextView.setVisibility(View.GONE);
                    } else if (MyInfoActivity.this.guardInfoList.get(0).getWatch_type().equals("2")) {
                        MyInfoActivity.this.hasWatchLayout.setBackgroundResource(R.drawable.ms_details_angel_label_purple);
                    } else if (MyInfoActivity.this.guardInfoList.get(0).getWatch_type().equals("3")) {
                        MyInfoActivity.this.hasWatchLayout.setBackgroundResource(R.drawable.ms_details_angel_label_orange);
                    }
                    // Adds one full-width, wrap-height GuardItemView per guard, in list order,
                    // each bound with its own index.
                    for (int i = 0; i < guardInfos.size(); i++) {
                        GuardItemView itemView = new GuardItemView(MyInfoActivity.this);
                        itemView.createView();
                        itemView.bind(guardInfos.get(i), i);
                        MyInfoActivity.this.guardListBox.addView(itemView.createView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                    return;
                case 3:
                    // One medal icon per medal in a row; the box shows only when there are medals.
                    List<MedalIconEntity> medals = (List<MedalIconEntity>) msg.obj;
                    UserInfoDetailActivity.showMedals(MyInfoActivity.this.medalListBox, medals, null);
                    MyInfoActivity.this.medalListBox.setVisibility(medals == null || medals.size() <= 0 ? View.GONE : View.VISIBLE);
                    return;
                // Stops a running animation, then stopSoundPlayer, which also turns the speaker
                // off, abandons audio focus and releases the wake lock. It clears the playing flag
                // and swaps the animated view back to the static icon.
                case 25:
                    if (MyInfoActivity.this.signSoundAnimation != null && MyInfoActivity.this.signSoundAnimation.isRunning()) {
                        MyInfoActivity.this.signSoundAnimation.stop();
                    }
                    if (MyInfoActivity.this.soundPlayer != null) {
                        MyInfoActivity.this.stopSoundPlayer();
                    }
                    MyInfoActivity.this.isPlayingSignSound = false;
                    MyInfoActivity.this.signSoundAnimView.setVisibility(View.GONE);
                    MyInfoActivity.this.signSoundIcon.setVisibility(View.VISIBLE);
                    return;
                // The path is written into userInfo's signsound before playing. Once signsound
                // holds a value that does not start with "http", later taps on the sound icon post
                // 2023 directly and skip the download.
                case 2023:
                    String url = (String) msg.obj;
                    MyInfoActivity.this.userInfo.setSignsound(url);
                    if (!StringUtil.isEmpty(url)) {
                        // Playback is started before the animation. The animation view is only
                        // fetched once and reused across later plays.
                        MyInfoActivity.this.playSignSound(url);
                        if (MyInfoActivity.this.signSoundAnimView != null) {
                            if (MyInfoActivity.this.signSoundAnimation == null) {
                                MyInfoActivity.this.signSoundAnimation = (AnimationDrawable) MyInfoActivity.this.signSoundAnimView.getBackground();
                            }
                            MyInfoActivity.this.signSoundAnimation.start();
                            return;
                        }
                        return;
                    }
                    return;
                // The toast is the only reaction; the animated view set up by the icon tap stays
                // visible until message 25 or another tap resets it.
                case 2024:
                    MessageUtil.getInstance();
                    MessageUtil.showToast("下载失败,请确保网络连接正常");
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Passed to BlogAdapter in onCreate. Event 1 starts a new post, event 2 opens this user's blog
     * list, and any other event code is ignored.
     */
    PickEventListener eventListener = new PickEventListener() {
        @Override
        public void onEvent(int eventModel, Object obj) {
            switch (eventModel) {
                case 1:
                    // The prompt appears only when all three hold: the
                    // "show_dynamic_auth_no_dialog" preference is false, the global user is
                    // non-null, and that user's avatar_verify is not "1". Otherwise the
                    // multi-picture composer opens directly at tempindex 0.
                    if (!SharePreferenceHelp.getInstance(MyInfoActivity.this).getBooleanValue("show_dynamic_auth_no_dialog") && ApplicationBase.userInfo != null && !"1".equals(ApplicationBase.userInfo.getAvatar_verify())) {
                        Intent dialogIntent = new Intent(MyInfoActivity.this, AlertDialogActivity.class);
                        dialogIntent.putExtra("type", 1);
                        dialogIntent.putExtra("from", "dynamicauth");
                        dialogIntent.putExtra("content", ResourceUtil.getString(R.string.dynampic_public_auth));
                        dialogIntent.putExtra("ok_text", "真人认证");
                        dialogIntent.putExtra("cancel_text", "继续发布");
                        MyInfoActivity.this.startActivity(dialogIntent);
                        return;
                    }
                    Intent intent2 = new Intent(MyInfoActivity.this, Dynamic_Multipic_Activity.class);
                    intent2.putExtra("tempindex", 0);
                    MyInfoActivity.this.startActivity(intent2);
                    return;
                case 2:
                    Intent intent3 = new Intent(MyInfoActivity.this, MyBlogActivity.class);
                    intent3.putExtra("userid", MyInfoActivity.this.userInfo.getUserid());
                    intent3.putExtra("userName", MyInfoActivity.this.userInfo.getNickname());
                    MyInfoActivity.this.startActivity(intent3);
                    return;
                default:
                    return;
            }
        }
    };
    private List<BlogEntity> blogEntries = new ArrayList<>();
    /**
     * Created and registered in onCreate, and unregistered in onDestroy only when non-null.
     */
    private MyInfoReceiver receiver;
    /**
     * Alpha is set to 0 in onCreate so the bar starts transparent at scroll 0; onScroll raises it
     * and installs it as the nav bar background.
     */
    private Drawable titleBackground;
    private TextView callTimeTextView;
    private ImageView carImageView;
    private TextView carTypeTextView;
    private TextView carGotoTextView;
    private TextView tuhaoNameTextView;
    private LinearLayout giftTextLayout;
    private TextView sexTextView;
    private LinearLayout recordLayout;
    private TextView giftCountTextView;
    private LinearLayout playLayout;
    private TextView soundTextView;
    private TextView jobTextView;
    private TextView hobbyTextView;
    private TextView pictureNumTextView;
    private TextView signSoundSecondsTextView;
    private TextView moshengNumTextView;
    private TextView heightTextView;
    private TextView weightTextView;
    private RelativeLayout headLayout;
    private TextView charmNumTextView;
    private TextView tuhaoNumTextView;
    private RelativeLayout headLevelLayout;
    private RelativeLayout userFansLayout;
    private RelativeLayout userFocusLayout;
    private TextView fansNumTextView;
    private TextView followNumTextView;
    private TextView photoAuthTextView;
    private RelativeLayout userLevelLayout;
    private RelativeLayout pictureLayout;
    private RelativeLayout navBar;
    private RelativeLayout guardTitleLayout;
    private RelativeLayout blogLayout;
    private RelativeLayout honorLayout;
    private RelativeLayout leftButtonLayout;
    private RelativeLayout rightButtonLayout;
    private LinearLayout fansLayout;
    private TextView contributionTextView;
    private TextView noStarTextView;
    private LinearLayout starLayout;
    private LinearLayout goldcoinLayout;
    private TextView charmNameTextView;
    private Button leftButton;
    private TextView rightButtonView;
    private TextView blogNumTextView;
    private TextView dynamicNumTextView;
    private FrameLayout angelLayout;
    private RelativeLayout hasWatchLayout;
    private RelativeLayout fansClickLayout;
    private RelativeLayout followLayout;
    private RelativeLayout noWatchLayout;
    private TextView watchNameTextView;
    private TextView watchHonorTextView;

    /**
     * Dispatches on the intent action. The fans-and-focus action branches further on its event_tag
     * extra; the other actions replace userInfo, reload dynamics, reload albums, or reset the
     * angel avatar.
     */
    private final class MyInfoReceiver extends BroadcastReceiver {
        private MyInfoReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // event_tag 1 adjusts the following count, 2 the followers count, and 3 handles a
            // deleted blog; a missing tag reads as -1 and matches none of them, so nothing
            // happens.
            if ("com.telrivio.view.action_fans_and_focus_operate".equals(intent.getAction())) {
                switch (intent.getIntExtra("event_tag", -1)) {
                    case 1:
                        // A fans_focus_blog of 1 adds one and any other value, including a missing
                        // extra read as 0, subtracts one. The stored value changes by one while
                        // the view shows stored plus one, as refreshUserInfo does. Example:
                        // following "5" with type 1 stores "6" and shows 7.
                        int positionType = intent.getIntExtra("fans_focus_blog", 0);
                        if (MyInfoActivity.this.userInfo != null) {
                            int count = StringUtil.toInt(MyInfoActivity.this.userInfo.getFollowing());
                            if (positionType == 1) {
                                count++;
                            } else {
                                count--;
                            }
                            MyInfoActivity.this.userInfo.setFollowing(String.valueOf(count));
                            if (!StringUtil.isEmpty(MyInfoActivity.this.userInfo.getFollowing())) {
                                MyInfoActivity.this.followNumTextView.setText(String.valueOf(Integer.parseInt(MyInfoActivity.this.userInfo.getFollowing()) + 1));
                                return;
                            } else {
                                MyInfoActivity.this.followNumTextView.setText("1");
                                return;
                            }
                        } else {
                            return;
                        }
                    // Same arithmetic as the following branch, applied to the followers count and
                    // the fans view.
                    case 2:
                        int positionType2 = intent.getIntExtra("fans_focus_blog", 0);
                        if (MyInfoActivity.this.userInfo != null) {
                            int count2 = StringUtil.toInt(MyInfoActivity.this.userInfo.getFollowers());
                            if (positionType2 == 1) {
                                count2++;
                            } else {
                                count2--;
                            }
                            MyInfoActivity.this.userInfo.setFollowers(String.valueOf(count2));
                            if (!StringUtil.isEmpty(MyInfoActivity.this.userInfo.getFollowers())) {
                                MyInfoActivity.this.fansNumTextView.setText(String.valueOf(Integer.parseInt(MyInfoActivity.this.userInfo.getFollowers()) + 1));
                                return;
                            } else {
                                MyInfoActivity.this.fansNumTextView.setText("1");
                                return;
                            }
                        } else {
                            return;
                        }
                    // Acts only with a non-empty blog_id and fans_focus_blog equal to 2. It
                    // removes the first blogList entry whose id matches, removes that entry from
                    // hotBlogList as well, and stops scanning after a successful removal.
                    case 3:
                        int positionType3 = intent.getIntExtra("fans_focus_blog", 0);
                        String blogId = intent.getStringExtra("blog_id");
                        if (StringUtil.isNotEmpty(blogId) && positionType3 == 2 && MyInfoActivity.this.blogList != null) {
                            int blogCount = MyInfoActivity.this.blogList.size();
                            if (blogCount > 0) {
                                int i = 0;
                                while (true) {
                                    if (i >= blogCount) {
                                        break;
                                    }
                                    // Null entries and entries with a null id are stepped over, so
                                    // they never match.
                                    BlogEntity entity = MyInfoActivity.this.blogList.get(i);
                                    if (entity == null || entity.getId() == null || !entity.getId().equals(blogId)) {
                                        i++;
                                    } else {
                                        try {
                                            if (MyInfoActivity.this.hotBlogList != null && MyInfoActivity.this.hotBlogList.contains(entity)) {
                                                MyInfoActivity.this.hotBlogList.remove(entity);
                                            }
                                        } catch (Exception e) {
                                        }
                                        // If the removal throws, the exception is swallowed and
                                        // the scan moves on to the next index.
                                        try {
                                            MyInfoActivity.this.blogList.remove(i);
                                            break;
                                        } catch (Exception e2) {
                                        }
                                        i++;
                                    }
                                }
                            }
                            // The rest runs only when the list actually shrank. An unmatched id
                            // leaves the strip, the adapter and the count untouched.
                            int newCount = MyInfoActivity.this.blogList.size();
                            if (newCount < blogCount) {
                                // Below four entries, placeholder plus three, the first hot blog
                                // not already shown is appended, so the strip returns to three
                                // real blogs when more exist. This reads hotBlogList.size(), so it
                                // needs the task 4 list to be present. Example: [placeholder, A,
                                // B, C] loses B, then D, the first hot entry not present, is
                                // added.
                                if (newCount < 4) {
                                    int hotBlogCount = MyInfoActivity.this.hotBlogList.size();
                                    int j = 0;
                                    while (true) {
                                        if (j >= hotBlogCount) {
                                            break;
                                        }
                                        BlogEntity blogBaseEntity = MyInfoActivity.this.hotBlogList.get(j);
                                        if (blogBaseEntity != null && !MyInfoActivity.this.blogList.contains(blogBaseEntity)) {
                                            MyInfoActivity.this.blogList.add(blogBaseEntity);
                                            break;
                                        }
                                        j++;
                                    }
                                }
                                // The count drops by one per deletion. Example: "12" becomes "11";
                                // the value goes through StringUtil.toInt first.
                                MyInfoActivity.this.blogCount = String.valueOf(StringUtil.toInt(MyInfoActivity.this.blogCount) - 1);
                                // Re-setting the adapter and then notifying it is the same refresh
                                // sequence the task 4 branch of onResult uses.
                                MyInfoActivity.this.blogScrollView.setAdapter(MyInfoActivity.this.blogAdapter);
                                MyInfoActivity.this.blogAdapter.notifyDataSetChanged();
                                MyInfoActivity.this.blogNumTextView.setText(MyInfoActivity.this.blogCount);
                                return;
                            }
                            return;
                        }
                        return;
                }
            } else if ("com.telrivio.view.action_user_info_change".equals(intent.getAction())) {
                UserInfo uInfo = (UserInfo) intent.getSerializableExtra("UInfo");
                if (uInfo != null && StringUtil.isNotEmpty(uInfo.getUserid())) {
                    MyInfoActivity.this.userInfo = uInfo;
                    MyInfoActivity.this.refreshUserInfo();
                }
            } else if (intent.getAction().equals("com.telrivio.sendblog.success.action")) {
                MyInfoActivity.this.loadDynamics();
            } else if (intent.getAction().equals("com.telrivio.view.photo.uploaded.action") || intent.getAction().equals("com.telrivio.view.photo.del_ok.action")) {
                MyInfoActivity.this.loadAlbums();
            } else if (intent.getAction().equals("com.telrivio.view.myinfo_head_change.action")) {
                try {
                    if (MyInfoActivity.this.guardInfoList != null && MyInfoActivity.this.guardInfoList.size() > 0) {
                        MyInfoActivity.this.guardInfoList.get(0).setAvatar("");
                        MyInfoActivity.this.guardInfoList.get(0).setIs_angel("0");
                    }
                } catch (Exception e3) {
                }
                ImageLoader.getInstance().displayImage("", MyInfoActivity.this.angelHeadImage, MyInfoActivity.this.angelImageOptions);
            }
        }
    }

    /**
     * The order of steps matters: views exist before anything touches them, the blog adapter
     * exists before tasks can return, and the receiver is registered last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        instance = this;
        isForeground = true;
        // May be null when the extra is missing; every task below receives it as given.
        this.userId = getIntent().getStringExtra("userid");
        // Attached before any play call, so the first playback already reports state changes to
        // the handler.
        this.soundPlayer.listener = this.soundPlayListener;
        new NearbyParser();
        // A NearbyParser instance is created and discarded; the VIP images are read through the
        // static getVipImages().
        this.vipImageMap = NearbyParser.getVipImages();
        // Must run before the scroll listener is set and before blogNumTextView is used a few
        // lines below, since both fields are filled by initView.
        initView();
        this.scrollView.setOnScrollChangedListener(this);
        this.titleBackground = getResources().getDrawable(R.drawable.ms_data_top_bg);
        this.titleBackground.setAlpha(0);
        this.blogEntries.clear();
        this.blogList.clear();
        // Both per-user task databases are opened with the user id saved in shared preferences,
        // which is not necessarily userId.
        BlogTaskDb blogTaskDb = BlogTaskDb.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
        TaskUploadDb.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
        blogTaskDb.loadTaskBlogs(1);
        if (this.blogEntries != null) {
            this.blogList.addAll(this.blogEntries);
        }
        // The cached dynamics for userId are expected to be a JSON object with a "data" array;
        // Gson turns that array into a new BlogEntity list that replaces blogList. A missing
        // cache, a missing "data" key or unparseable text leaves blogList as it was.
        String result = SharedPrefs.getDynamicBackData(this.userId);
        if (!StringUtil.isEmpty(result)) {
            JSONObject resultObject = JsonUtils.parseJsonObject(result);
            if (resultObject != null && resultObject.has("data")) {
                JSONArray dataArray = JsonUtils.optJsonArray(resultObject, "data");
                if (dataArray != null && !StringUtil.isEmpty(dataArray.toString())) {
                    this.blogList = new Gson().fromJson(dataArray.toString(), new TypeToken<ArrayList<BlogEntity>>() {
                    }.getType());
                }
            }
        }
        // The initial count is the cached list size. Example: five cached entries show "5", none
        // shows "0". Task 4 later overwrites this with the server count.
        int size = this.blogList.size();
        if (size > 0) {
            this.blogCount = String.valueOf(size);
        } else {
            this.blogCount = "0";
        }
        this.blogNumTextView.setText(this.blogCount);
        this.blogScrollView = (BlogHorizontalScrollView) findViewById(R.id.view_blog_album);
        // blogList is never reassigned after this point; later code only clears it and adds to it,
        // so it stays the same list object handed to the adapter here.
        this.blogAdapter = new BlogAdapter(this, this.blogList, true, this.eventListener);
        // The strip starts with just the empty placeholder at index 0, which the adapter
        // presumably draws as the publish cell whose events reach eventListener.
        this.blogList.clear();
        BlogEntity blog = new BlogEntity();
        this.blogList.add(0, blog);
        this.blogScrollView.setAdapter(this.blogAdapter);
        // Task 4 fills the strip; the guard task returns as task 2.
        loadDynamics();
        new GuardListTask(this).execute(new String[]{this.userId, ""});
        // Also posts the locally stored guards right away, so guard rows can appear before the
        // network guard result.
        loadUserData();
        // Fetches the first 40 blog entries. isLoadingBlogs stays true until onResult's task 12
        // branch, which keeps onScroll from starting the second page earlier.
        loadBlogs("0", "40");
        this.blogList.clear();
        // Returns as task 3, whose list is posted as message 3.
        new MedalListTask(this, 3).execute(new String[]{this.userId});
        // Reads the local album table synchronously, so album cells are ready before the first
        // frame.
        loadAlbums();
        // Audio focus gained turns the speaker off. Audio focus lost turns it on only when the
        // network is disconnected, and off otherwise.
        AudioFocusHelper.getInstance().setListener(new AudioFocusHelper.AudioFocusListener() {
            @Override
            public void onFocusGained() {
                MyInfoActivity.setSpeakerOn(false);
            }

            @Override
            public void onFocusLost() {
                if (!NetworkState.getInstance().isConnected()) {
                    MyInfoActivity.setSpeakerOn(true);
                } else {
                    MyInfoActivity.setSpeakerOn(false);
                }
            }
        });
        this.receiver = new MyInfoReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telrivio.view.action_fans_and_focus_operate");
        intentFilter.addAction("com.telrivio.view.action_user_info_change");
        intentFilter.addAction("com.telrivio.sendblog.success.action");
        intentFilter.addAction("com.telrivio.view.photo.uploaded.action");
        intentFilter.addAction("com.telrivio.view.photo.del_ok.action");
        intentFilter.addAction("com.telrivio.view.myinfo_head_change.action");
        // Passing AppBroadcasts.PERMISSION means only senders holding that permission can deliver
        // these six actions to the receiver.
        registerReceiver(this.receiver, intentFilter, AppBroadcasts.PERMISSION, null);
    }

    /**
     * Reloads the stored UserInfo for userId on every resume, so edits made on other screens show
     * up here. With an empty userId the current userInfo is kept and re-rendered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.userManager != null && StringUtil.isNotEmpty(this.userId)) {
            this.userInfo = UserManager.getUserInfo(this.userId);
        }
        refreshUserInfo();
        isForeground = true;
    }

    /**
     * The flag is set before the task starts, so a scroll arriving while this page loads cannot
     * start the second page at the same time.
     */
    private void loadBlogs(String offset, String size) {
        this.isLoadingBlogs = true;
        new NearbyListTask(this).execute(new String[]{this.userId, offset, size});
    }

    /**
     * Finds every view, wires six of them to clickListener, and sets up the gift grid's click
     * behaviour. scrollView is initialised here, which must happen before onCreate attaches the
     * scroll listener.
     */
    private void initView() {
        this.blogNumTextView = (TextView) findViewById(R.id.tv_blog_num);
        this.dynamicNumTextView = (TextView) findViewById(R.id.tv_dynamic_num);
        this.rightButtonView = (TextView) findViewById(R.id.rightButton);
        this.hasWatchLayout = (RelativeLayout) findViewById(R.id.layout_has_watch);
        this.noWatchLayout = (RelativeLayout) findViewById(R.id.layout_no_watch);
        this.watchNameTextView = (TextView) findViewById(R.id.tv_watch_name);
        this.watchHonorTextView = (TextView) findViewById(R.id.tv_watch_honor);
        this.blogLayout = (RelativeLayout) findViewById(R.id.rl_blog);
        this.blogLayout.setOnClickListener(this.clickListener);
        this.honorLayout = (RelativeLayout) findViewById(R.id.user_honor_layout);
        this.fansLayout = (LinearLayout) findViewById(R.id.ll_fans);
        // Sets a 72dp starting height for the fans row; refreshUserInfo later resizes it to 74dp
        // or 54dp depending on the honors.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(this, 72.0f));
        this.fansLayout.setLayoutParams(param);
        this.angelLayout = (FrameLayout) findViewById(R.id.layout_angel);
        this.angelHeadImage = (ImageView) findViewById(R.id.angel_head_img);
        this.angelHeadImage.setOnClickListener(this.clickListener);
        this.charmNameTextView = (TextView) findViewById(R.id.tv_charms_name);
        this.charmLevelTextView = (StrokeTextView) findViewById(R.id.tv_charms_leve);
        this.noStarTextView = (TextView) findViewById(R.id.tv_no_star);
        this.starLayout = (LinearLayout) findViewById(R.id.ll_img_star);
        this.goldcoinLayout = (LinearLayout) findViewById(R.id.ll_user_goldcoin);
        this.contributionTextView = (TextView) findViewById(R.id.tv_contribution_num);
        this.charmNumTextView = (TextView) findViewById(R.id.meili_num);
        this.tuhaoNumTextView = (TextView) findViewById(R.id.tuhao_num);
        this.headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        this.heightTextView = (TextView) findViewById(R.id.tv_height_num);
        this.weightTextView = (TextView) findViewById(R.id.tv_weight_num);
        this.constellationTextView = (TextView) findViewById(R.id.tv_constellation);
        this.navBar = (RelativeLayout) findViewById(R.id.navBar);
        this.headLevelLayout = (RelativeLayout) findViewById(R.id.user_head_leve_layout);
        this.userFansLayout = (RelativeLayout) findViewById(R.id.user_fans_layout);
        this.userFocusLayout = (RelativeLayout) findViewById(R.id.user_focus_layout);
        this.fansClickLayout = (RelativeLayout) findViewById(R.id.rl_fans);
        this.followLayout = (RelativeLayout) findViewById(R.id.rl_follow);
        this.fansNumTextView = (TextView) findViewById(R.id.tv_fans);
        this.followNumTextView = (TextView) findViewById(R.id.follow_num);
        this.photoAuthTextView = (TextView) findViewById(R.id.tv_photoAuth);
        this.photoAuthTextView.setOnClickListener(this.clickListener);
        this.yourselfPhotoPoint = (ImageView) findViewById(R.id.yourself_photo_point);
        this.photoRecordImage = (ImageView) findViewById(R.id.img_photo_record);
        this.vipLevelLayout = (RelativeLayout) findViewById(R.id.vip_level_layout);
        this.vipLevelStar = (ImageView) findViewById(R.id.vip_level_star);
        this.vipLevelImage = (ImageView) findViewById(R.id.tv_vip_level_img);
        this.titleTextView = (TextView) findViewById(R.id.titleTextView);
        this.ageTextView = (TextView) findViewById(R.id.tv_age_values);
        this.jobImageView = (ImageView) findViewById(R.id.im_job);
        this.soundTextView = (TextView) findViewById(R.id.tv_sound);
        this.callTimeTextView = (TextView) findViewById(R.id.tv_calltime);
        this.carImageView = (ImageView) findViewById(R.id.img_photo_car);
        this.carTypeTextView = (TextView) findViewById(R.id.tv_cartype);
        this.carGotoTextView = (TextView) findViewById(R.id.tv_car_goto);
        this.tuhaoNameTextView = (TextView) findViewById(R.id.tv_tuhao_name);
        this.tuhaoLevelTextView = (StrokeTextView) findViewById(R.id.tv_tuhao_leve);
        this.giftTextLayout = (LinearLayout) findViewById(R.id.ll_gift_txt);
        this.leftButton = (Button) findViewById(R.id.leftButton);
        this.leftButtonLayout = (RelativeLayout) findViewById(R.id.ll_leftButton);
        this.rightButtonLayout = (RelativeLayout) findViewById(R.id.ll_rightButton);
        this.sexTextView = (TextView) findViewById(R.id.tv_sex_num);
        this.recordLayout = (LinearLayout) findViewById(R.id.ll_record);
        this.giftCountTextView = (TextView) findViewById(R.id.tv_gift_count);
        this.giftGridView = (NoScrollGridView) findViewById(R.id.gv_gift_list);
        this.playLayout = (LinearLayout) findViewById(R.id.ll_play);
        this.signSoundIcon = (ImageView) findViewById(R.id.iv_signsound);
        this.signSoundAnimView = (ImageView) findViewById(R.id.iv_signsound_anim);
        this.distanceTextView = (TextView) findViewById(R.id.tv_distance);
        this.onlineTextView = (TextView) findViewById(R.id.tv_online);
        this.jobTextView = (TextView) findViewById(R.id.tv_job);
        this.hobbyTextView = (TextView) findViewById(R.id.tv_hobby1);
        this.pictureNumTextView = (TextView) findViewById(R.id.tv_picture_num);
        this.signSoundSecondsTextView = (TextView) findViewById(R.id.tv_signsound_seconds);
        this.moshengNumTextView = (TextView) findViewById(R.id.tv_mosheng_num);
        this.addressTextView = (TextView) findViewById(R.id.tv_address);
        this.educationTextView = (TextView) findViewById(R.id.tv_xueli);
        this.incomeTextView = (TextView) findViewById(R.id.tv_income);
        this.loveTextView = (TextView) findViewById(R.id.tv_love);
        this.signTextView = (TextView) findViewById(R.id.tv_sign);
        this.userLevel1ImageView = (ImageView) findViewById(R.id.iv_user_level1);
        this.userLevel2ImageView = (ImageView) findViewById(R.id.iv_user_level2);
        this.userLevelLayout = (RelativeLayout) findViewById(R.id.user_level);
        this.pictureLayout = (RelativeLayout) findViewById(R.id.rl_picture);
        this.pictureLayout.setOnClickListener(this.clickListener);
        this.guardTitleLayout = (RelativeLayout) findViewById(R.id.ll_guard_title);
        this.guardTitleLayout.setOnClickListener(this.clickListener);
        this.medalListBox = (LinearLayout) findViewById(R.id.public_user_detail_medallist_box);
        this.guardListBox = (LinearLayout) findViewById(R.id.public_user_detail_guardlist_box);
        this.guardContentBox = (LinearLayout) findViewById(R.id.ll_guard_content);
        this.giftAdapter = new GiftAdapter(this, this.giftList);
        this.giftGridView.setAdapter(this.giftAdapter);
        // A gift tap opens gift details as type 5 with this user as receiver. The total comes from
        // the gift's num, falling back to 1 when parsing fails. Example: "3" gives 3, while a null
        // or non-numeric value gives 1.
        this.giftGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyGift myGift = (MyGift) parent.getItemAtPosition(position);
                Intent intent = new Intent(MyInfoActivity.this, GiftDetailActivity.class);
                intent.putExtra("type", 5);
                intent.putExtra("gift", Gift.getGift(myGift));
                int amount = 1;
                try {
                    amount = Integer.parseInt(myGift.getNum());
                } catch (Exception e) {
                }
                intent.putExtra("gift_total", amount);
                intent.putExtra("receiver_id", MyInfoActivity.this.userId);
                MyInfoActivity.this.startActivity(intent);
            }
        });
        this.scrollView = (XScrollView) findViewById(R.id.sl_content);
        this.scrollView.init();
        this.contactHeadView = (ImageView) findViewById(R.id.public_contact_head);
        this.contactHeadView.setOnClickListener(this.clickListener);
    }

    /**
     * Turns the speaker off, stops the player, abandons audio focus and releases the wake lock, in
     * that order. It is called when messages reset, on taps, in finish and in onDestroy, so it
     * runs more than once per close.
     */
    private void stopSoundPlayer() {
        AudioPlayer.setSpeakerOn(false);
        this.soundPlayer.stop();
        AudioFocusHelper.getInstance().stop();
        releaseWakeLock();
    }

    /**
     * Clearing the focus listener stops later audio-focus callbacks from reaching this destroyed
     * activity; the receiver is unregistered only if it was created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        AudioFocusHelper.getInstance().stop();
        AudioFocusHelper.getInstance().setListener(null);
        stopSoundPlayer();
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
        }
    }

    /**
     * Stops playback as soon as the screen starts closing instead of waiting for onDestroy.
     */
    @Override
    public void finish() {
        super.finish();
        stopSoundPlayer();
    }

    /**
     * Starts the user-info task, returning as task 1, and the album-list task. It also posts the
     * guards stored locally for this user as message 2.
     */
    public final void loadUserData() {
        Double[] loc = ApplicationBase.getLocation();
        // getLocation() must return at least two elements; index 1 is passed before index 0.
        new FetchUserInfoTask(this, 1).execute(new String[]{this.userId, String.valueOf(loc[1]), String.valueOf(loc[0])});
        new FetchAlbumListTask(this).execute(new String[]{this.userId});
        sendMessage(2, UserGuardDb.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).queryGuardUsers(this.userId));
    }

    /**
     * Any tap while the sign sound is playing first posts message 25 to reset playback, then
     * handles the tap itself.
     */
    @Override
    public void onClick(View v) {
        if (this.isPlayingSignSound) {
            Message message = new Message();
            message.what = 25;
            this.handler.sendMessage(message);
            this.isPlayingSignSound = false;
        }
        Intent intent = null;
        switch (v.getId()) {
            case R.id.img_record:
                EventReporter.trackEvent(57);
                intent = new Intent(this, UserBaseInfoActivity.class);
                intent.putExtra("UserInfo", this.userInfo);
                openActivity(intent);
                return;
            case R.id.iv_signsound_anim:
                if (this.soundPlayer != null) {
                    stopSoundPlayer();
                }
                if (this.signSoundAnimation != null) {
                    this.signSoundAnimation.stop();
                }
                this.signSoundAnimView.setVisibility(View.GONE);
                this.signSoundIcon.setVisibility(View.VISIBLE);
                return;
            // Needs a network connection. It switches to the animated view at once, before any
            // sound is ready. userInfo.getSignsound() must be non-null here because startsWith is
            // called on it.
            case R.id.iv_signsound:
                if (!NetworkUtil.hasNetwork()) {
                    ToastHelper.showToast(this, "网络异常，请检查网络", 1);
                    return;
                }
                this.isPlayingSignSound = true;
                this.signSoundAnimView.setVisibility(View.VISIBLE);
                this.signSoundIcon.setVisibility(View.GONE);
                String url = this.userInfo.getSignsound();
                Handler handler2 = this.handler;
                String signSoundName = MediaManager.getFileBaseName(url);
                String savePath = AppDirectories.audioDir + "/" + signSoundName;
                // A value not starting with "http" is treated as already playable and goes
                // straight to message 2023. Otherwise the downloader fetches it into the audio
                // directory, named by MediaManager.getFileBaseName, and reports back through the
                // handler.
                if (!url.startsWith("http")) {
                    Message msg = Message.obtain();
                    msg.what = 2023;
                    msg.obj = url;
                    handler2.sendMessage(msg);
                    return;
                }
                ApkDownloader apkDownloader = new ApkDownloader(url, handler2);
                apkDownloader.setUrl(url);
                apkDownloader.setSavePath(savePath);
                apkDownloader.start();
                return;
            case R.id.rl_lp_Dynamic_Details:
                intent = new Intent(this, MyBlogActivity.class);
                intent.putExtra("userid", this.userId);
                intent.putExtra("userName", this.userInfo.getNickname());
                startActivity(intent);
                return;
            case R.id.rl_follow:
                openActivity(new Intent(this, FocusListActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("userid", this.userId));
                return;
            case R.id.rl_fans:
                openActivity(new Intent(this, FansListActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("userid", this.userId));
                return;
            case R.id.rl_goods:
                if (!NetworkUtil.hasNetwork()) {
                    ToastHelper.showToast(this, "网络异常，请检查网络", 1);
                    return;
                }
                intent = new Intent(this, SetHelpActivity.class);
                intent.putExtra("helpName", "tuhao");
                openActivity(intent);
                return;
            case R.id.rl_charms:
                if (!NetworkUtil.hasNetwork()) {
                    ToastHelper.showToast(this, "网络异常，请检查网络", 1);
                    return;
                }
                intent = new Intent(this, SetHelpActivity.class);
                intent.putExtra("helpName", "charm");
                openActivity(intent);
                return;
            // All of these profile rows open the same base-info editor through rightBtnClick.
            case R.id.rl_weight:
            case R.id.rl_height:
            case R.id.hobby_layout:
            case R.id.job_layout:
            case R.id.sign_layout:
            case R.id.address_layout:
            case R.id.layout_xueli:
            case R.id.layout_income:
            case R.id.layout_love:
                rightBtnClick();
                return;
            case R.id.sound_layout:
                if (!NetworkUtil.hasNetwork()) {
                    ToastHelper.showToast(this, "网络异常，请检查网络", 1);
                    return;
                }
                intent = new Intent(this, SetHelpActivity.class);
                intent.putExtra("helpName", "voice_value");
                openActivity(intent);
                return;
            case R.id.calltime_layout:
                rightBtnClick();
                return;
            case R.id.layout_car:
                intent = new Intent(this, SetYourCarActivity.class);
                startActivity(intent);
                return;
            case R.id.level_layout:
                EventReporter.trackEvent(58);
                intent = new Intent(this, LevelActivity.class);
                intent.putExtra("userLevel", this.userInfo.getLevel());
                intent.putExtra("experience", this.userInfo.getExperience());
                intent.putExtra("nextexperience", this.userInfo.getNextexperience());
                openActivity(intent);
                return;
            // Sound is stopped before finish, and finish stops it again.
            case R.id.leftButton:
            case R.id.ll_leftButton:
                stopSoundPlayer();
                finish();
                return;
            case R.id.rightButton:
            case R.id.ll_rightButton:
                rightBtnClick();
                return;
            default:
                return;
        }
    }

    /**
     * Playback stops before the editor opens, and the editor receives the current userInfo
     * snapshot.
     */
    private void rightBtnClick() {
        stopSoundPlayer();
        Intent intent = new Intent(this, UserBaseInfoActivity.class);
        intent.putExtra("UserInfo", this.userInfo);
        openActivity(intent);
    }

    /**
     * Task ids: 1 user info, 12 gifts, 2 guards, 10 reload albums, 3 medals, 4 hot blogs; any
     * other id is ignored.
     */
    @Override
    public final void onResult(int taskID, Map<String, Object> result) {
        if (taskID == 1) {
            UserInfo info = (UserInfo) result.get("userInfo");
            if (info != null) {
                this.userInfo = info;
                // Also publishes the user as the app-wide user, which eventListener reads for its
                // verification check.
                ApplicationBase.userInfo = this.userInfo;
                refreshUserInfo();
            }
        } else if (taskID == 12) {
            // Gifts are appended to giftList, not replaced, so repeated results add up. An empty
            // result hides the section only when nothing has been collected yet.
            List<MyGift> tempList = (List) result.get("result");
            if (tempList == null || tempList.size() <= 0) {
                if (this.giftList == null || this.giftList.size() == 0) {
                    this.giftTextLayout.setVisibility(View.GONE);
                    this.giftGridView.setVisibility(View.GONE);
                }
            } else {
                this.giftList.addAll(tempList);
                this.giftTextLayout.setVisibility(View.VISIBLE);
                this.giftGridView.setVisibility(View.VISIBLE);
                this.giftAdapter.setGifts(this.giftList);
                this.giftAdapter.notifyDataSetChanged();
                // Size the non-scrolling grid to its rows of four items
                GridView gridView = this.giftGridView;
                ListAdapter listAdapter = gridView.getAdapter();
                if (listAdapter != null) {
                    // Rows are the gift count divided by four, rounded up. Example: 10 gifts give
                    // 2 rows plus 1 for the remainder, so 3.
                    int rows = listAdapter.getCount() / 4;
                    if (listAdapter.getCount() % 4 > 0) {
                        rows++;
                    }
                    // One item per row is measured, using item indexes 0 through rows minus one,
                    // with measure(0, 0) meaning unspecified width and height. The last row adds
                    // 13dp times the row count. Example: 3 rows of 100px items with 13dp at 39px
                    // give 100 + 100 + 100 + 117 = 417px.
                    int totalHeight = 0;
                    for (int i = 0; i < rows; i++) {
                        View listItem = listAdapter.getView(i, null, gridView);
                        listItem.measure(0, 0);
                        if (i == rows - 1) {
                            totalHeight += listItem.getMeasuredHeight() + (DeviceUtils.dpToPx(this, 13.0f) * (i + 1));
                        } else {
                            totalHeight += listItem.getMeasuredHeight();
                        }
                    }
                    ViewGroup.LayoutParams params = gridView.getLayoutParams();
                    params.height = totalHeight;
                    gridView.setLayoutParams(params);
                }
            }
            // Clearing the flag here is what lets onScroll start the second blog page.
            this.isLoadingBlogs = false;
        } else if (taskID == 2) {
            // The guard list is posted as message 2 whether or not it is empty, so an empty result
            // also resets the guard views.
            ArrayList<UserGuardInfo> list = (ArrayList) result.get("list");
            sendMessage(2, list);
            String count = "";
            // A non-String count is swallowed and leaves the empty string, which skips the
            // contribution text update.
            try {
                count = (String) result.get("count");
            } catch (Exception e) {
            }
            if (this.contributionTextView != null && StringUtil.isNotEmpty(count)) {
                this.contributionTextView.setText(ResourceUtil.getString(R.string.dynampic_watch_title_nums, count));
            }
        } else if (taskID == 10) {
            loadAlbums();
        } else if (taskID == 3) {
            // The list is stored and then posted as message 3, where the medal box hides when it
            // is null or empty.
            this.medalList = (ArrayList) result.get("list");
            sendMessage(3, this.medalList);
        } else if (taskID == 4) {
            // The strip is rebuilt as the placeholder plus the first three hot blogs at most.
            // Example: seven hot blogs give four entries. The count text changes only when the
            // list is non-empty; an empty or null list leaves just the placeholder.
            this.hotBlogList = (ArrayList) result.get("list");
            this.blogList.clear();
            BlogEntity blog = new BlogEntity();
            this.blogList.add(0, blog);
            if (this.hotBlogList != null && this.hotBlogList.size() > 0) {
                int size = this.hotBlogList.size();
                for (int i2 = 0; i2 < size && i2 < 3; i2++) {
                    this.blogList.add(this.hotBlogList.get(i2));
                }
                this.blogCount = (String) result.get("count");
                this.blogScrollView.setAdapter(this.blogAdapter);
                this.blogAdapter.notifyDataSetChanged();
                this.blogNumTextView.setText(this.blogCount);
                return;
            }
            this.blogScrollView.setAdapter(this.blogAdapter);
            this.blogAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Re-renders every profile field from the current userInfo. Many getters are compared with
     * equals or parsed directly, so those fields must be non-null and numeric where they are
     * parsed.
     */
    private void refreshUserInfo() {
        // avatar_verify "0" leaves the verification views as they are; "1" shows the verified
        // state and hides the verify link; every other value shows the unverified state with the
        // link.
        if (!this.userInfo.getAvatar_verify().equals("0")) {
            if (this.userInfo.getAvatar_verify().equals("1")) {
                this.photoRecordImage.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
                this.callTimeTextView.setText("已认证");
                this.photoAuthTextView.setVisibility(View.GONE);
            } else {
                this.photoRecordImage.setBackgroundResource(R.drawable.ms_yourself_certificate_no);
                this.callTimeTextView.setText("未认证");
                this.photoAuthTextView.setVisibility(View.VISIBLE);
            }
        }
        // Only car_verify "1" loads the car image and type and hides the car prompt; an empty or
        // any other value shows the no-car icon.
        if (!StringUtil.isNotEmpty(this.userInfo.getCar_verify()) || !this.userInfo.getCar_verify().equals("1")) {
            if (this.carImageView != null) {
                this.carImageView.setBackgroundResource(R.drawable.lp_my_authentication_vehicle_no_icon);
            }
        } else {
            if (this.carImageView != null && StringUtil.isNotEmpty(this.userInfo.getCar_img())) {
                ImageLoader.getInstance().displayImage(this.userInfo.getCar_img(), this.carImageView, this.displayOptions);
            }
            if (this.carTypeTextView != null && StringUtil.isNotEmpty(this.userInfo.getCar_type())) {
                this.carTypeTextView.setText(this.userInfo.getCar_type());
            }
            if (this.carGotoTextView != null) {
                this.carGotoTextView.setVisibility(View.GONE);
            }
        }
        UserHonor charmHonor = this.userInfo.getCharm_honor();
        UserHonor tuhaoHonor = this.userInfo.getTuhao_honor();
        // The compact 54dp layout is used only when both honors exist and both levels are "0".
        // Otherwise the row is 74dp and each honor shows when non-null with a level other than
        // "0", or goes INVISIBLE, keeping its space. Example: charm "3" and tuhao "0" show charm
        // only.
        if (charmHonor == null || tuhaoHonor == null || !charmHonor.getLevel().equals("0") || !tuhaoHonor.getLevel().equals("0")) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(this, 74.0f));
            this.fansLayout.setLayoutParams(param);
            this.userFansLayout.setVisibility(View.INVISIBLE);
            this.userFocusLayout.setVisibility(View.INVISIBLE);
            if (charmHonor != null) {
                this.charmLevelTextView.setText("LV" + charmHonor.getLevel());
                this.charmNameTextView.setText(charmHonor.getName());
                if (charmHonor.getLevel().equals("0")) {
                    this.honorLayout.setVisibility(View.INVISIBLE);
                } else {
                    this.honorLayout.setVisibility(View.VISIBLE);
                }
            } else {
                this.honorLayout.setVisibility(View.INVISIBLE);
            }
            if (tuhaoHonor != null) {
                this.tuhaoLevelTextView.setText("LV" + tuhaoHonor.getLevel());
                this.tuhaoNameTextView.setText(tuhaoHonor.getName());
                if (tuhaoHonor.getLevel().equals("0")) {
                    this.headLevelLayout.setVisibility(View.INVISIBLE);
                } else {
                    this.headLevelLayout.setVisibility(View.VISIBLE);
                }
            } else {
                this.headLevelLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(this, 54.0f));
            this.fansLayout.setLayoutParams(param2);
            this.honorLayout.setVisibility(View.GONE);
            this.headLevelLayout.setVisibility(View.GONE);
            this.userFansLayout.setVisibility(View.GONE);
            this.userFocusLayout.setVisibility(View.GONE);
        }
        // The badge is shown only for a non-empty level other than "0"; the image is looked up in
        // vipImageMap by that level string.
        if (!StringUtil.isEmpty(this.userInfo.getVip_level()) && !this.userInfo.getVip_level().equals("0")) {
            this.vipLevelLayout.setVisibility(View.VISIBLE);
            this.vipLevelStar.setVisibility(View.VISIBLE);
            if (this.vipImageMap != null && this.vipImageMap.size() > 0) {
                ImageLoader.getInstance().displayImage(this.vipImageMap.get(this.userInfo.getVip_level()).getImg_info(), this.vipLevelImage, this.avatarOptions);
            }
        }
        if (!StringUtil.isEmpty(this.userInfo.getNickname())) {
            this.titleTextView.setText(this.userInfo.getNickname());
        } else {
            this.titleTextView.setText("");
        }
        // An empty or numerically zero voice value shows the "none" text in black; any other value
        // is shown with a suffix. Example: "8.5" gives "8.5分". A non-numeric value throws
        // NumberFormatException.
        if (StringUtil.isEmpty(this.userInfo.getVoice_value())) {
            this.soundTextView.setText("无");
            this.soundTextView.setTextColor(Color.parseColor("#000000"));
        } else {
            this.soundTextView.setText(Double.parseDouble(this.userInfo.getVoice_value()) == 0.0d ? "无" : String.valueOf(this.userInfo.getVoice_value()) + "分");
            if (Double.parseDouble(this.userInfo.getVoice_value()) == 0.0d) {
                this.soundTextView.setTextColor(Color.parseColor("#000000"));
            }
        }
        if (!StringUtil.isEmpty(this.userInfo.getAvatar_large())) {
            ImageLoader.getInstance().displayImage(this.userInfo.getAvatar_large(), this.contactHeadView, this.avatarOptions);
        } else {
            this.contactHeadView.setBackgroundResource(R.drawable.ms_data_bg);
        }
        // With a sign sound, the play row shows its length with a seconds mark. Example: "12"
        // shows 12", while "0" shows nothing. Without a sign sound the record row appears instead.
        if (!StringUtil.isEmpty(this.userInfo.getSignsound())) {
            this.recordLayout.setVisibility(View.GONE);
            this.playLayout.setVisibility(View.VISIBLE);
            if (!StringUtil.isEmpty(this.userInfo.getSignsoundtime())) {
                if (Integer.parseInt(this.userInfo.getSignsoundtime()) == 0) {
                    this.signSoundSecondsTextView.setText("");
                } else {
                    this.signSoundSecondsTextView.setText(String.valueOf(this.userInfo.getSignsoundtime()) + "\"");
                }
            }
        } else {
            this.recordLayout.setVisibility(View.VISIBLE);
            this.playLayout.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(this.userInfo.getAge())) {
            this.ageTextView.setText(String.valueOf(this.userInfo.getAge()) + "岁");
        } else {
            this.ageTextView.setText("");
        }
        if (!StringUtil.isEmpty(this.userInfo.getGoldcoin())) {
            Integer.parseInt(this.userInfo.getGoldcoin());
        }
        // Online "2", "0" and "1" each choose a text and colour; for "0" the last-login text is
        // used when present. Other values leave the previous text.
        if (!StringUtil.isEmpty(this.userInfo.getOnline())) {
            if (this.userInfo.getOnline().equals("2")) {
                this.onlineTextView.setText("忙碌");
                this.onlineTextView.setTextColor(Color.parseColor("#fe7171"));
            } else if (this.userInfo.getOnline().equals("0")) {
                if (!StringUtil.isEmpty(this.userInfo.getLastlogin())) {
                    this.onlineTextView.setText(this.userInfo.getLastlogin());
                    this.onlineTextView.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    this.onlineTextView.setText("");
                }
            } else if (this.userInfo.getOnline().equals("1")) {
                this.onlineTextView.setText("在线");
                this.onlineTextView.setTextColor(Color.parseColor("#4fff95"));
            }
            // Runs after the status branches and overrides them for this one id; userId must parse
            // as a long here.
            if (Long.parseLong(this.userId) == 8000) {
                this.onlineTextView.setText("在线");
                this.onlineTextView.setTextColor(Color.parseColor("#4fff95"));
            }
        } else {
            this.onlineTextView.setText("");
        }
        if (!StringUtil.isEmpty(this.userInfo.getDistance())) {
            this.distanceTextView.setText(this.userInfo.getDistance());
        } else {
            this.distanceTextView.setText("");
        }
        // Only gender "1" and "2" restyle the honor colours; other values keep the previous
        // styling.
        if (!StringUtil.isEmpty(this.userInfo.getGender())) {
            if (this.userInfo.getGender().equals("1")) {
                this.honorLayout.setBackgroundResource(R.drawable.ms_grade_charm_man_icon);
                this.charmLevelTextView.setStrokeColor(Color.parseColor("#1278d8"));
                this.charmNameTextView.setTextColor(Color.parseColor("#1278d8"));
                this.tuhaoLevelTextView.setStrokeColor(Color.parseColor("#df6605"));
                this.tuhaoNameTextView.setTextColor(Color.parseColor("#df6605"));
            } else if (this.userInfo.getGender().equals("2")) {
                this.honorLayout.setBackgroundResource(R.drawable.ms_grade_charm_girl_icon);
                this.charmLevelTextView.setStrokeColor(Color.parseColor("#b93bbd"));
                this.charmNameTextView.setTextColor(Color.parseColor("#b93bbd"));
                this.tuhaoLevelTextView.setStrokeColor(Color.parseColor("#df6605"));
                this.tuhaoNameTextView.setTextColor(Color.parseColor("#df6605"));
            }
        }
        if (!StringUtil.isEmpty(this.userInfo.getConstellation())) {
            this.constellationTextView.setText(this.userInfo.getConstellation());
        } else {
            this.constellationTextView.setText("");
        }
        if (!StringUtil.isEmpty(this.userInfo.getCharm())) {
            this.charmNumTextView.setText(this.userInfo.getCharm());
        } else {
            this.charmNumTextView.setText("");
        }
        if (!StringUtil.isEmpty(this.userInfo.getTuhao_value())) {
            // The value is parsed as a double and cast to int, which truncates toward zero.
            // Example: "123.9" shows 123.
            this.tuhaoNumTextView.setText(String.valueOf((int) Double.parseDouble(this.userInfo.getTuhao_value())));
        } else {
            this.tuhaoNumTextView.setText("");
        }
        // The level is drawn as two digit images, tens then ones. Example: 27 shows 2 and 7; 5
        // hides the tens image and shows 5; 0 hides the whole badge. Only the last two digits are
        // used, so 123 shows 2 and 3.
        if (!StringUtil.isEmpty(this.userInfo.getLevel())) {
            Long userLevel = StringUtil.toLong(this.userInfo.getLevel());
            int rank1 = (int) (userLevel.longValue() % 10);
            int rank2 = (int) ((userLevel.longValue() / 10) % 10);
            if (rank2 == 0 && rank1 == 0) {
                this.userLevelLayout.setVisibility(View.GONE);
            } else {
                this.userLevelLayout.setVisibility(View.VISIBLE);
                this.userLevel1ImageView.setVisibility(View.VISIBLE);
                this.userLevel2ImageView.setVisibility(View.VISIBLE);
                int img1 = 0;
                switch (rank2) {
                    case 0:
                        img1 = R.drawable.ms_level_0;
                        this.userLevel1ImageView.setVisibility(View.GONE);
                        break;
                    case 1:
                        img1 = R.drawable.ms_level_1;
                        break;
                    case 2:
                        img1 = R.drawable.ms_level_2;
                        break;
                    case 3:
                        img1 = R.drawable.ms_level_3;
                        break;
                    case 4:
                        img1 = R.drawable.ms_level_4;
                        break;
                    case 5:
                        img1 = R.drawable.ms_level_5;
                        break;
                    case 6:
                        img1 = R.drawable.ms_level_6;
                        break;
                    case 7:
                        img1 = R.drawable.ms_level_7;
                        break;
                    case 8:
                        img1 = R.drawable.ms_level_8;
                        break;
                    case 9:
                        img1 = R.drawable.ms_level_9;
                        break;
                }
                this.userLevel1ImageView.setBackgroundResource(img1);
                int img2 = img1;
                switch (rank1) {
                    case 0:
                        img2 = R.drawable.ms_level_0;
                        break;
                    case 1:
                        img2 = R.drawable.ms_level_1;
                        break;
                    case 2:
                        img2 = R.drawable.ms_level_2;
                        break;
                    case 3:
                        img2 = R.drawable.ms_level_3;
                        break;
                    case 4:
                        img2 = R.drawable.ms_level_4;
                        break;
                    case 5:
                        img2 = R.drawable.ms_level_5;
                        break;
                    case 6:
                        img2 = R.drawable.ms_level_6;
                        break;
                    case 7:
                        img2 = R.drawable.ms_level_7;
                        break;
                    case 8:
                        img2 = R.drawable.ms_level_8;
                        break;
                    case 9:
                        img2 = R.drawable.ms_level_9;
                        break;
                }
                this.userLevel2ImageView.setBackgroundResource(img2);
            }
            // Background tier: levels 1 to 7 get the first icon, 8 to 17 the second, 18 to 99 the
            // third; any other value keeps the previous background.
            if (userLevel.longValue() >= 1 && userLevel.longValue() < 8) {
                this.userLevelLayout.setBackgroundResource(R.drawable.ms_level_icon1);
            } else if (userLevel.longValue() >= 8 && userLevel.longValue() < 18) {
                this.userLevelLayout.setBackgroundResource(R.drawable.ms_level_icon2);
            } else if (userLevel.longValue() >= 18 && userLevel.longValue() < 100) {
                this.userLevelLayout.setBackgroundResource(R.drawable.ms_level_icon3);
            }
        } else {
            this.userLevelLayout.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(this.userInfo.getUsername())) {
            this.moshengNumTextView.setText(this.userInfo.getUsername());
        } else {
            this.moshengNumTextView.setText("");
        }
        // The job icon is chosen by the first character of the job text, matched against ten known
        // prefixes; a job starting with any other character keeps the previous icon.
        if (!StringUtil.isEmpty(this.userInfo.getJob())) {
            this.jobImageView.setVisibility(View.VISIBLE);
            this.jobTextView.setText(this.userInfo.getJob());
            if ("信".equals(this.userInfo.getJob().substring(0, 1))) {
                this.jobImageView.setBackgroundResource(R.drawable.ms_zhiye_it);
            } else if ("金".equals(this.userInfo.getJob().substring(0, 1))) {
                this.jobImageView.setBackgroundResource(R.drawable.ms_zhiye_jin);
            } else if ("商".equals(this.userInfo.getJob().substring(0, 1))) {
                this.jobImageView.setBackgroundResource(R.drawable.ms_zhiye_shang);
            } else if ("工".equals(this.userInfo.getJob().substring(0, 1))) {
                this.jobImageView.setBackgroundResource(R.drawable.ms_zhiye_gong);
            } else if ("交".equals(this.userInfo.getJob().substring(0, 1))) {
                this.jobImageView.setBackgroundResource(R.drawable.ms_zhiye_jiao);
            } else if ("文".equals(this.userInfo.getJob().substring(0, 1))) {
                this.jobImageView.setBackgroundResource(R.drawable.ms_zhiye_wen);
            } else if ("娱".equals(this.userInfo.getJob().substring(0, 1))) {
                this.jobImageView.setBackgroundResource(R.drawable.ms_zhiye_yi);
            } else if ("公".equals(this.userInfo.getJob().substring(0, 1))) {
                this.jobImageView.setBackgroundResource(R.drawable.ms_zhiye_zheng);
            } else if ("学".equals(this.userInfo.getJob().substring(0, 1))) {
                this.jobImageView.setBackgroundResource(R.drawable.ms_zhiye_xue);
            } else if ("无".equals(this.userInfo.getJob().substring(0, 1))) {
                this.jobImageView.setBackgroundResource(R.drawable.ms_zhiye_wu);
            }
        } else {
            this.jobImageView.setVisibility(View.GONE);
            this.jobTextView.setText("未设置");
        }
        if (!StringUtil.isEmpty(this.userInfo.getHobby())) {
            this.hobbyTextView.setText(this.userInfo.getHobby());
        } else {
            this.hobbyTextView.setText("未设置");
        }
        // The gift section shows only for a non-empty gift count other than "0", and that count
        // appears in the header.
        if (!StringUtil.isEmpty(this.userInfo.getGift_num()) && !this.userInfo.getGift_num().equals("0")) {
            this.giftGridView.setVisibility(View.VISIBLE);
            this.giftTextLayout.setVisibility(View.VISIBLE);
            this.giftCountTextView.setText("收到的礼物 (" + this.userInfo.getGift_num() + ")");
        } else {
            this.giftGridView.setVisibility(View.GONE);
            this.giftTextLayout.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(this.userInfo.getSigntext())) {
            this.signTextView.setText(this.userInfo.getSigntext());
        } else {
            this.signTextView.setText("未设置");
        }
        // A weight or height of "0" is treated like an empty one and shows the unset text.
        if (StringUtil.isEmpty(this.userInfo.getWeight()) || "0".equals(this.userInfo.getWeight())) {
            this.weightTextView.setText("未设置");
        } else {
            this.weightTextView.setText(String.valueOf(this.userInfo.getWeight()) + "kg");
        }
        if (StringUtil.isEmpty(this.userInfo.getHeight()) || "0".equals(this.userInfo.getHeight())) {
            this.heightTextView.setText("未设置");
        } else {
            this.heightTextView.setText(String.valueOf(this.userInfo.getHeight()) + "cm");
        }
        if (StringUtil.isEmpty(this.userInfo.getProvince()) || StringUtil.isEmpty(this.userInfo.getCity())) {
            this.addressTextView.setText("未设置");
        } else {
            this.addressTextView.setText(String.valueOf(this.userInfo.getProvince()) + " " + this.userInfo.getCity());
        }
        // Education, income and relationship status are stored as 1-based codes; each maps to
        // option index code minus one in option groups 2, 3 and 4. Example: income "3" shows
        // option 2 of group 3.
        if (StringUtil.isEmpty(this.userInfo.getQualifications()) || "0".equals(this.userInfo.getQualifications())) {
            this.educationTextView.setText("未设置");
        } else {
            this.educationTextView.setText(UserBaseInfoActivity.getOptionText(2, StringUtil.toInt(this.userInfo.getQualifications()) - 1));
        }
        if (StringUtil.isEmpty(this.userInfo.getIncome()) || "0".equals(this.userInfo.getIncome())) {
            this.incomeTextView.setText("未设置");
        } else {
            this.incomeTextView.setText(UserBaseInfoActivity.getOptionText(3, StringUtil.toInt(this.userInfo.getIncome()) - 1));
        }
        if (StringUtil.isEmpty(this.userInfo.getEmotional_states()) || "0".equals(this.userInfo.getEmotional_states())) {
            this.loveTextView.setText("未设置");
        } else {
            this.loveTextView.setText(UserBaseInfoActivity.getOptionText(4, StringUtil.toInt(this.userInfo.getEmotional_states()) - 1));
        }
        // The shown count is the stored count plus one, and an empty value shows "1"; the receiver
        // uses the same rule when counts change.
        if (!StringUtil.isEmpty(this.userInfo.getFollowers())) {
            this.fansNumTextView.setText(String.valueOf(Integer.parseInt(this.userInfo.getFollowers()) + 1));
        } else {
            this.fansNumTextView.setText("1");
        }
        if (!StringUtil.isEmpty(this.userInfo.getFollowing())) {
            this.followNumTextView.setText(String.valueOf(Integer.parseInt(this.userInfo.getFollowing()) + 1));
        } else {
            this.followNumTextView.setText("1");
        }
        // Must be a decimal string, since Integer.parseInt throws otherwise.
        if (!StringUtil.isEmpty(this.userInfo.getBlogs())) {
            this.dynamicNumTextView.setText(String.valueOf(Integer.parseInt(this.userInfo.getBlogs())));
        } else {
            this.dynamicNumTextView.setText("0");
        }
        // Any gender other than "1", including empty, shows the female label.
        if (StringUtil.isEmpty(this.userInfo.getGender()) || !"1".equals(this.userInfo.getGender())) {
            this.sexTextView.setText("女");
        } else {
            this.sexTextView.setText("男");
        }
    }

    /**
     * Rebuilds the album strip from the local database for the logged-in account's id, which need
     * not equal userId.
     */
    public final void loadAlbums() {
        // A null result becomes an empty list with "(0)"; otherwise the count is taken before the
        // placeholder is added. Example: five photos show "(5)".
        this.albumInfoList = AlbumDao.queryAlbums(ApplicationBase.loginInfo.getUserid());
        if (this.albumInfoList == null) {
            this.albumInfoList = new ArrayList<>();
            this.pictureNumTextView.setText("(0)");
        } else {
            this.pictureLayout.setVisibility(View.VISIBLE);
            this.pictureNumTextView.setText("(" + this.albumInfoList.size() + ")");
        }
        // The placeholder goes in at index 0 after counting, so the count excludes it and click
        // positions are shifted by one.
        this.albumInfoList.add(0, new UserAlbumInfo());
        // A new adapter and a new click listener are built on every call.
        this.albumScrollView = (MyHorizontalScrollView) findViewById(R.id.view_lookfriend_album);
        this.albumAdapter = new AlbumGalleryAdapter(this, this.albumInfoList);
        this.albumScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
            @Override
            public void onClick(View v, int pos) {
                // Position 0 is the placeholder cell and opens the photo screen with the true
                // flag. Other positions open a gallery of entries 1 through the end.
                if (pos == 0) {
                    ActivityLauncher.launch(ViewEventTag.View_UserPhoto, MyInfoActivity.this, PhotoParamsBuilder.build(MyInfoActivity.this.userInfo.getUserid(), true, MyInfoActivity.this.userInfo.getNickname()));
                } else if (pos < MyInfoActivity.this.albumInfoList.size() && MyInfoActivity.this.albumInfoList.get(pos) != null) {
                    UserPhotos userPhotos = new UserPhotos();
                    ArrayList<DragUserAlbumInfo> userPhotosList = new ArrayList<>();
                    // Starting at 1 skips the placeholder, so gallery index pos minus one maps
                    // back to the tapped cell. Example: tapping position 3 opens gallery index 2,
                    // which is albumInfoList entry 3.
                    for (int i = 1; i < MyInfoActivity.this.albumInfoList.size(); i++) {
                        DragUserAlbumInfo info = new DragUserAlbumInfo();
                        info.m_icoNetWorkUrl = MyInfoActivity.this.albumInfoList.get(i).m_icoNetWorkUrl;
                        info.m_id = MyInfoActivity.this.albumInfoList.get(i).m_id;
                        info.m_imageNetWorkUrl = MyInfoActivity.this.albumInfoList.get(i).m_imageNetWorkUrl;
                        info.m_myPraiseCount = MyInfoActivity.this.albumInfoList.get(i).m_myPraiseCount;
                        info.m_myTreadCount = MyInfoActivity.this.albumInfoList.get(i).m_myTreadCount;
                        info.m_ord = MyInfoActivity.this.albumInfoList.get(i).m_ord;
                        info.m_praiseCount = MyInfoActivity.this.albumInfoList.get(i).m_praiseCount;
                        info.status = MyInfoActivity.this.albumInfoList.get(i).status;
                        info.price = MyInfoActivity.this.albumInfoList.get(i).price;
                        info.is_praise = MyInfoActivity.this.albumInfoList.get(i).is_praise;
                        info.unlock_times = MyInfoActivity.this.albumInfoList.get(i).unlock_times;
                        userPhotosList.add(info);
                    }
                    userPhotos.setAlbumInfos(userPhotosList);
                    PhotoNavigator.openPhotos(MyInfoActivity.this.userInfo.getUserid(), userPhotos, pos - 1, true, MyInfoActivity.this.userInfo.getNickname(), false);
                }
            }
        });
        this.albumScrollView.setAdapter(this.albumAdapter);
    }

    /**
     * Every view update triggered from task results goes through this method, so those updates run
     * in handleMessage in posting order.
     */
    private void sendMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        this.handler.sendMessage(msg);
    }

    /**
     * Turns the speaker on, starts playback, then requests audio focus and takes a wake lock.
     * stopSoundPlayer undoes these steps in the same order.
     */
    public final void playSignSound(String filePath) {
        AudioPlayer.setSpeakerOn(true);
        this.soundPlayer.play(filePath);
        AudioFocusHelper.getInstance().requestFocus();
        acquireWakeLock();
        acquireWakeLock();
    }

    /**
     * Fades in the title background in proportion to the scroll offset, and on the first scroll
     * after the initial blog load finishes it requests the next page.
     */
    @Override
    public final void onScroll(int scrollY) {
        int height = this.navBar.getHeight();
        this.headLayout.getHeight();
        // alpha = clamp(scrollY, 0, height) / height * 255. Example: height 150 and scrollY 75
        // give 127; negative scrolls give 0 and 150 or more give 255. A zero height produces NaN,
        // which the int cast turns into 0.
        int alpha = (int) ((float) Math.min(Math.max(scrollY, 0), height) / height * 255.0f);
        this.titleBackground.setAlpha(alpha);
        this.navBar.setBackgroundDrawable(this.titleBackground);
        // Asks for everything from offset 40 on, with a size of 10000, exactly once, after the
        // first page's result has cleared isLoadingBlogs.
        if (!this.isLoadingBlogs && !this.hasLoadedMoreBlogs) {
            this.hasLoadedMoreBlogs = true;
            loadBlogs("40", "10000");
        }
    }

    /**
     * The result returns as task 4 and rebuilds the blog strip from the hot-blog list.
     */
    private void loadDynamics() {
        new LoadBlogListTask(this, 4).execute(new String[]{String.valueOf(this.userId)});
    }
}
