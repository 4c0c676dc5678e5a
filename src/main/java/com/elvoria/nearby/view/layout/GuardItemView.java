/*
 * Builds and fills one row of a guard list. createView inflates the row once and keeps its child
 * views. bind copies a UserGuardInfo into those views and picks a rank badge by position. A click
 * on the row opens UserInfoDetailActivity for the last bound guard. bind needs createView to have
 * run first, because it writes to the child views that createView looks up. The bound item is kept
 * in a field that the click listener reads at click time, so the listener itself never changes.
 */
package com.elvoria.nearby.view.layout;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.common.image.ImageDisplayer;
import com.elvoria.control.util.StringUtil;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.elvoria.user.model.UserGuardInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telrivio.R;

/**
 * 守护天使
 */
public final class GuardItemView extends BaseItemView {
    /**
     * Child views of the inflated row; they stay null until createView runs.
     */
    RelativeLayout guardLayout;
    ImageView headImage;
    ImageView dividerLine;
    TextView nameText;
    TextView friendlyText;
    TextView iconText;
    /**
     * Last non-null item passed to bind. The click listener reads it when clicked, so bind must
     * have run with an item before the row can be clicked.
     */
    UserGuardInfo guardInfo = null;
    /**
     * While an avatar loads and when it fails, the default header is shown. Images are cached in
     * memory and on disk and scaled to the exact view size.
     */
    private DisplayImageOptions displayOptions =
            new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ms_common_def_header)
                    .showImageOnFail(R.drawable.ms_common_def_header).cacheInMemory(true)
                    .cacheOnDisc(true).displayer(new ImageDisplayer())
                    .imageScaleType(ImageScaleType.EXACTLY).build();
    /**
     * One listener serves every click. It builds a UserBaseInfo from only the current guard's id,
     * avatar and nickname, and passes that object, its id and its distance as extras.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            UserBaseInfo userBaseInfo = new UserBaseInfo();
            userBaseInfo.setUserid(guardInfo.getUserid());
            userBaseInfo.setAvatar(guardInfo.getAvatar());
            userBaseInfo.setNickname(guardInfo.getNickname());

            Intent intent = new Intent(context, UserInfoDetailActivity.class);
            intent.putExtra("distance", userBaseInfo.getDistance());
            intent.putExtra("userid", userBaseInfo.getUserid());
            intent.putExtra("userInfo", userBaseInfo);
            context.startActivity(intent);
        }
    };

    public GuardItemView(Context context) {
        super(context);
        this.context = context;
    }

    public final View createView() {
        // Inflates only on the first call. Later calls return the same cached root, so child
        // lookups and the click listener are set up once.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_item_user_guard, null);
            guardLayout = (RelativeLayout) rootView.findViewById(R.id.guard_layout);
            headImage = (ImageView) rootView.findViewById(R.id.img_user_guard_head);
            dividerLine = (ImageView) rootView.findViewById(R.id.divider_line_one);
            iconText = (TextView) rootView.findViewById(R.id.img_user_guard_icon);
            friendlyText = (TextView) rootView.findViewById(R.id.tv_user_guard_du);
            nameText = (TextView) rootView.findViewById(R.id.tv_user_guard_name);
            // Clicks are taken on guardLayout inside the row, not on the root view.
            guardLayout.setOnClickListener(clickListener);
        }
        return rootView;
    }

    /**
     * A null item leaves the row exactly as it was. Position picks the badge: 0 depends on watch
     * type, 1 to 4 use fixed badges, and 5 and above hide the icon. The icon is shown again before
     * the badge is picked; the divider is only ever hidden.
     */
    public final void bind(UserGuardInfo guardInfo, int position) {
        if (guardInfo != null) {
            this.guardInfo = guardInfo;
            friendlyText.setText(this.guardInfo.getFriendly());
            nameText.setText(this.guardInfo.getNickname());
            // When StringUtil reports the avatar empty, the default header is set as the view
            // background instead of loading an image.
            if (!StringUtil.isEmpty(guardInfo.getAvatar())) {
                ImageLoader.getInstance().displayImage(guardInfo.getAvatar(), headImage,
                        displayOptions);
            } else {
                headImage.setBackgroundResource(R.drawable.ms_common_def_header);
            }

            // A reused row may have had the icon hidden for position 5 or more, so it is made
            // visible before the badge is set.
            iconText.setVisibility(View.VISIBLE);
            if (position == 0) {
                // For example, watch type "2" at position 0 gives the purple first-place badge.
                // Any value other than "1", "2" or "3" gives the ms_details_angel_one_no badge.
                if (this.guardInfo.getWatch_type().equals("1")) {
                    iconText.setBackgroundResource(R.drawable.ms_details_angel_one);
                } else if (this.guardInfo.getWatch_type().equals("2")) {
                    iconText.setBackgroundResource(R.drawable.ms_details_angel_one_purple);
                } else if (this.guardInfo.getWatch_type().equals("3")) {
                    iconText.setBackgroundResource(R.drawable.ms_details_angel_one_orange);
                } else {
                    iconText.setBackgroundResource(R.drawable.ms_details_angel_one_no);
                }
                dividerLine.setVisibility(View.GONE);
            } else if (position == 1) {
                iconText.setBackgroundResource(R.drawable.ms_details_angel_two);
            } else if (position == 2) {
                iconText.setBackgroundResource(R.drawable.ms_details_angel_three);
            } else if (position == 3) {
                iconText.setBackgroundResource(R.drawable.pl_data_top4_icon);
            } else if (position == 4) {
                iconText.setBackgroundResource(R.drawable.pl_data_top5_icon);
            } else {
                iconText.setVisibility(View.GONE);
            }
        }
    }

}
