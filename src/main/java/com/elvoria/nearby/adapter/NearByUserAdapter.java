/*
 * Binds nearby users to list rows: avatar, nickname coloured by VIP level, gender sign with age,
 * distance, signature and an optional voice button. The hosting screen keeps playingPosition and
 * isPlaying up to date. After changing either one it must rebind the rows. Each row reads those
 * fields when it is bound and fixes its button label and event code at that moment. Voice taps go
 * to the BlogEventListener with code 100 or 101, the user and the position.
 */
package com.elvoria.nearby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.control.util.StringUtil;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telrivio.R;

import java.util.List;

/**
 * Rows of the nearby list: avatar, nickname, gender/age, distance, signature and a voice button.
 * A tap on the voice button fires event 100 (play) or, on the row that is playing, 101 (stop),
 * with the user and its Integer position.
 */
public class NearByUserAdapter extends BaseAdapter {

    private Context context;
    private List<UserBaseInfo> users;
    /**
     * May be null. Taps on the voice button are then ignored.
     */
    private BlogEventListener listener;
    private DisplayImageOptions avatarOptions;

    /** Row whose voice was last started or stopped. */
    public int playingPosition = -1;
    /** Whether the voice of playingPosition is playing. */
    public Boolean isPlaying = false;

    public NearByUserAdapter(Context context, List<UserBaseInfo> users, BlogEventListener listener) {
        this.context = context;
        this.users = users;
        this.listener = listener;
        // Loading, empty-URI and failure cases all fall back to the square default header.
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ms_common_def_header_square)
                .showImageForEmptyUri(R.drawable.ms_common_def_header_square)
                .showImageOnFail(R.drawable.ms_common_def_header_square)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Swaps the list without notifying, so the caller must refresh the list view.
     */
    public void setData(List<UserBaseInfo> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A newly inflated row stores its child views in a ViewHolder tag. A recycled row reads
        // them back from the tag, which avoids repeating findViewById on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_nearby_user, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_nearby_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_nearby_nickname);
            holder.age = (TextView) convertView.findViewById(R.id.tv_nearby_age);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_nearby_distance);
            holder.sign = (TextView) convertView.findViewById(R.id.tv_nearby_sign);
            holder.voice = (TextView) convertView.findViewById(R.id.tv_nearby_voice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final UserBaseInfo user = users.get(position);
        ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avatar, avatarOptions);
        holder.nickname.setText(user.getNickname());
        // Colours are ARGB. An empty or "0" vip_level gives opaque black, and any other value
        // gives opaque red.
        holder.nickname.setTextColor(StringUtil.isEmpty(user.getVip_level()) || "0".equals(user.getVip_level())
                ? 0xff000000 : 0xffff0000);
        // Only "2" shows the female sign. Every other value, null included, shows the male sign.
        // For example, gender "2" with age "25" shows "♀25", and a null age shows the sign alone.
        String gender = "2".equals(user.getGender()) ? "♀" : "♂";
        holder.age.setText(gender + (user.getAge() == null ? "" : user.getAge()));
        holder.distance.setText(user.getDistance());
        holder.sign.setText(user.getSigntext());
        // Users without a signature sound get no voice button. Because the view is GONE, any click
        // listener left from a recycled row cannot be tapped.
        if (StringUtil.isEmpty(user.getSignsound())) {
            holder.voice.setVisibility(View.GONE);
        } else {
            // This value is captured at bind time, so the label and the event code agree. The
            // button shows "stop" and sends 101 only when isPlaying is true and this row is
            // playingPosition. Otherwise it shows "play" and sends 100.
            final boolean playingRow = isPlaying && playingPosition == position;
            holder.voice.setVisibility(View.VISIBLE);
            holder.voice.setText(playingRow ? R.string.nearby_voice_stop : R.string.nearby_voice_play);
            // A new listener is set on every bind, which replaces the one a recycled row carried
            // for its earlier position.
            holder.voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEvent(playingRow ? 101 : 100, user, Integer.valueOf(position), null);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Cached child views of one inflated row, kept in the row's tag.
     */
    private static final class ViewHolder {
        ImageView avatar;
        TextView nickname;
        TextView age;
        TextView distance;
        TextView sign;
        TextView voice;
    }
}
