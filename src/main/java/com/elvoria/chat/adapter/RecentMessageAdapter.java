package com.elvoria.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoria.chat.dao.ChatMessageDao;
import com.elvoria.chat.dao.GiftParser;
import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.chat.entity.ChatRecord;
import com.elvoria.chat.entity.Gift;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.more.entity.VipImage;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.user.manager.UserManager;
import com.elvoria.user.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天中最近聊天记录一栏
 */
public final class RecentMessageAdapter extends BaseAdapter {
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");// 今天
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");// 前天及以前
    private Context context;
    private LinkedList<ChatRecord> items;
    private LayoutInflater inflater;
    private DisplayImageOptions avatarOptions = null,plainOptions = null ;
    private Map<String, VipImage> vipImages = null;
    private UserManager userInfoCache = null;
    private Map<String, String> medalUrls;

    public RecentMessageAdapter(Context context, LinkedList<ChatRecord> items) {
        this.context = context;
        this.items = items;
        userInfoCache = new UserManager();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        avatarOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(DeviceUtils.dpToPx(ApplicationBase.instance, 7.0F)))
                // 设置使用图片显示的格式
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        plainOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true) .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        NearbyParser parser = new NearbyParser();
        //获取所有vip等级
        vipImages = parser.getVipImages();
        
        int relativeWith = DeviceUtils.dpToPx(context, 55.0F);
        int relativeHeight = DeviceUtils.dpToPx(context, 55.0F);
        ImageSize imageSize = new ImageSize(relativeWith, relativeHeight);
        medalUrls = parser.getMedalUrls();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.chat_recent_message_item, null, false);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_header);
            holder.unreadNum = (TextView) convertView.findViewById(R.id.tv_unread_num);

            holder.nameView = (TextView) convertView.findViewById(R.id.tv_show_name);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_show_desc);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_datetime);
            holder.flagView = (TextView) convertView.findViewById(R.id.tv_show_flag);
            holder.vipImage = (ImageView) convertView.findViewById(R.id.tv_vip_img);
            holder.carVerify = (ImageView) convertView.findViewById(R.id.car_verify);
            holder.userVerify = (ImageView) convertView.findViewById(R.id.user_verify);
            holder.medalImage = (ImageView) convertView.findViewById(R.id.medal_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ChatRecord item = items.get(position);
        holder.vipImage.setVisibility(View.GONE);
        if (item.getUserInfo() != null) {// 头像
            UserInfo user = userInfoCache.getUserInfo("" + item.getUserInfo().getUserid());

            if (!StringUtil.isEmpty(user.getAvatar())) {
                holder.avatar.setTag(user.getAvatar());
                ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avatar, avatarOptions);
            } else {
                holder.avatar.setTag("");
                holder.avatar.setImageResource(R.drawable.ms_common_def_header_square);
            }
            /**
             * 车辆认证
             */
            if (StringUtil.isNotEmpty(user.getCar_verify()) && "1".equals(user.getCar_verify())) {
                holder.carVerify.setVisibility(View.VISIBLE);
            } else {
                holder.carVerify.setVisibility(View.GONE);
            }

            if (!StringUtil.isEmpty(user.getVip_level())) {// vip头像
                if (!"0".equals(user.getVip_level())) {// vip头像
                    if (vipImages != null && vipImages.get(user.getVip_level()) != null && StringUtil.isNotEmpty(vipImages.get(user.getVip_level()).getImg_list())) {
                        holder.vipImage.setVisibility(View.GONE);
                        ImageLoader.getInstance().displayImage(vipImages.get(user.getVip_level()).getImg_list(), holder.vipImage,plainOptions);
                        holder.nameView.setTextColor(ResourceUtil.getColor(R.color.me_item_text));
                    }else {
                        holder.vipImage.setImageBitmap(null);
                        holder.nameView.setTextColor(ResourceUtil.getColor(R.color.me_item_text));
                    }
                } else {
                    holder.vipImage.setImageBitmap(null);
                    holder.nameView.setTextColor(ResourceUtil.getColor(R.color.me_item_text));
                }
            } else {
                holder.vipImage.setImageBitmap(null);
                holder.nameView.setTextColor(ResourceUtil.getColor(R.color.me_item_text));
            }
            //勋章
            if (medalUrls != null && medalUrls.size() > 0
                    && user.getMedal_id() != null && user.getMedal_id().size() > 0) {
                String downUrl = medalUrls.get(user.getMedal_id().get(0));
                holder.medalImage.setVisibility(View.VISIBLE);
        	    ImageLoader.getInstance().displayImage(downUrl, holder.medalImage,plainOptions);
            }else {
                holder.medalImage.setVisibility(View.GONE);
                holder.medalImage.setImageBitmap(null);
            }

            //个人认证
            if("0".equals(user.getAvatar_verify())){
                holder.userVerify.setVisibility(View.GONE);
                holder.nameView.setTextColor(ResourceUtil.getColor(R.color.me_item_text));
            }else if("1".equals(user.getAvatar_verify())){
                holder.userVerify.setVisibility(View.VISIBLE);
                holder.nameView.setTextColor(ResourceUtil.getColor(R.color.me_item_text));
            }else{
                holder.userVerify.setVisibility(View.GONE);
                holder.nameView.setTextColor(ResourceUtil.getColor(R.color.me_item_text));
            }
        } else {// 非用户的头像
            holder.avatar.setTag("");
            holder.avatar.setImageResource(R.drawable.ms_common_def_header_square);
            holder.carVerify.setVisibility(View.GONE);
            holder.userVerify.setVisibility(View.GONE);
            holder.medalImage.setVisibility(View.GONE);
            holder.medalImage.setImageBitmap(null);
        }
        holder.nameView.setText(item.getShowName());// 显示名称
        if("8000".equals(item.getUserid())){
            holder.nameView.setTextColor(Color.RED);
            holder.nameView.setCompoundDrawablePadding(DeviceUtils.dpToPx(context,4.0F));
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.lp_secretary_icon,0);
        }else{
            holder.nameView.setTextColor(Color.parseColor("#000000"));
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        holder.descView.setTextColor(ResourceUtil.getColor(R.color.text_list_down));
        String showDesc = "";
        if (item.getCommType() == 0) {
            // 内容
            if (!"8000".equals(item.getUserid())) {
                showDesc = item.getBody();
            }else{
                showDesc = stripTags(item.getBody());
            }

        } else if (item.getCommType() == 1) {
            showDesc = "[图片]";
        } else if (item.getCommType() == 9) {
            showDesc = "[私照]";
        } else if (item.getCommType() == 2) {
            showDesc = "[语音]";
        } else if (item.getCommType() == 10) {
            showDesc = "[小视频]";
        } else if (item.getCommType() == 3) {
            if (item.getState() == 15) {
                showDesc = "[拒绝通话]";
            } else if (item.getState() == 16) {
                showDesc = "[嗨聊" + item.getBody() + "]";
            } else if (item.getState() == 12) {
                showDesc = "[未接通话]";
            } else if (item.getState() == 13) {
                showDesc = "[取消呼叫]";
            } else if (item.getState() == 14) {
                showDesc = "[已接通]";
            } else if (item.getState() == 17) {
                showDesc = "[对方未接]";
            } else if (item.getState() == 18) {
                showDesc = "[对方正忙]";
            } else if (item.getState() == 19) {
                showDesc = "[对方离线]";
            } else {
                showDesc = "[未接通]";
            }
        } else if (item.getCommType() == 5) {// 鲜花
            int flowers = StringUtil.toInt(item.getBody());
            ChatMessage msg = ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).getMessage(item.getMsgID());
            if (msg != null) {
                if (msg.getFromUserid().equals(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"))) {// 自己发送
                    if (flowers < 3) {
                        showDesc = "[送出了橙花]";
                    } else if (flowers == 3 || flowers == 4) {
                        showDesc = "[送出了红花]";
                    } else {
                        showDesc = "[送出了金花]";
                    }
                } else {// 收到花了
                    if (flowers < 3) {
                        showDesc = "[送了你橙花]";
                    } else if (flowers == 3 || flowers == 4) {
                        showDesc = "[送了你红花]";
                    } else {
                        showDesc = "[送了你金花]";
                    }
                }
            }
        } else if (item.getCommType() == 6) {// 礼物
            ChatMessage msg = ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).getMessage(item.getMsgID());
            if (msg != null) {
                String cmpdesc = "";
                if (msg.getFromUserid().equals(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"))) {// 自己发送
                    Gift gift = GiftParser.parse(msg.getBody());
                    cmpdesc = "送出了[" + gift.getName() + "]";
                    showDesc = cmpdesc;
                } else {// 收到礼物
                    cmpdesc = "[对方发来礼物]";
                    showDesc = cmpdesc;
                    if (item.getState() == 6) {
                        holder.descView.setTextColor(ResourceUtil.getColor(R.color.text_list_down));
                    } else {
                        holder.descView.setTextColor(ResourceUtil.getColor(R.color.list_gift_color));
                    }
                }
            }
        } else if (item.getCommType() == 11) {// 问答
            NearbyParser parser = new NearbyParser();
            showDesc = parser.parseQuestion(item.getBody()).getQuestion().getQcontent();
        } else {
            // 内容
            showDesc = stripTags(item.getBody());
        }
        if(-1.0 == item.getDistance()){
        	showDesc = "";
        }
        if (item.getCommType() != 3) {
            if (item.getState() == 1) {
                holder.flagView.setVisibility(View.VISIBLE);

                holder.flagView.setTextColor(ResourceUtil.getColor(R.color.list_text_read_color));
                holder.flagView.setText("[已读]");
                holder.descView.setText(showDesc);
            } else if (item.getState() == 0) {// 已送达
                holder.flagView.setVisibility(View.VISIBLE);
                holder.flagView.setTextColor(ResourceUtil.getColor(R.color.list_text_send_color));
                holder.flagView.setText("[送达]");
                holder.descView.setText(showDesc);
            } else if (item.getState() == 3) {// 失败
                holder.flagView.setVisibility(View.VISIBLE);
                holder.flagView.setTextColor(ResourceUtil.getColor(R.color.list_text_false_color));
                holder.flagView.setText("[失败]");
                holder.descView.setText(showDesc);
            } else if (item.getState() == 4) {// 草稿
                holder.flagView.setVisibility(View.GONE);
                String flag = "[草稿]";
                String draftsStr = "<font color='#ff0000'>" + flag + "</font>" + showDesc;
                holder.descView.setText(Html.fromHtml(draftsStr));
            } else if (item.getState() == -1) {
                holder.flagView.setVisibility(View.GONE);
                holder.descView.setText(showDesc);
            }else{
                holder.flagView.setVisibility(View.GONE);
                holder.descView.setText(showDesc);
            }
        } else {
            holder.flagView.setVisibility(View.GONE);
            holder.descView.setText(showDesc);
            holder.descView.setTextColor(ResourceUtil.getColor(R.color.text_list_down));
        }
        if (item.getUnreadCount() > 0) {// 未读数量初始化
            holder.unreadNum.setVisibility(View.VISIBLE);
            if (item.getUnreadCount() > 0 && item.getUnreadCount() <= 9) {
                holder.unreadNum.setBackgroundResource(R.drawable.ms_red_bg_bai1);
            } else if (item.getUnreadCount() >= 10 && item.getUnreadCount() <= 99) {
                holder.unreadNum.setBackgroundResource(R.drawable.ms_red_bg_bai);
            } else if (item.getUnreadCount() > 99) {
                holder.unreadNum.setBackgroundResource(R.drawable.ms_red_bg_bai);
            }
            if (item.getUnreadCount() > 99) {
                holder.unreadNum.setText("99+");
            } else {
                holder.unreadNum.setText("" + item.getUnreadCount());
            }
        } else {
            holder.unreadNum.setVisibility(View.GONE);
        }
        if (item.getCreateTime() > 0) {// 消息时间初始化
            Date now = new Date(System.currentTimeMillis());// 当前时间戳
            Date dt = new Date(item.getCreateTime());
            Date yesterday = new Date(now.getTime() - 24L * 60 * 60 * 1000);
            if ((now.getYear() == dt.getYear()) && (now.getMonth() == dt.getMonth()) && (now.getDate() - dt.getDate() <= 0)) {// 今天
                holder.timeView.setText("" + timeFormat.format(dt));
            } else if ((yesterday.getYear() == dt.getYear()) && (yesterday.getMonth() == dt.getMonth()) && (yesterday.getDate() == dt.getDate())) {// 昨天
                holder.timeView.setText("昨天");
            } else if ((now.getMonth() == dt.getMonth()) && (now.getDate() - dt.getDate() == 2)) {// 前天
                holder.timeView.setText(dateFormat.format(dt));
            } else {// 以前
                holder.timeView.setText(dateFormat.format(dt));
            }
        } else {
            holder.timeView.setText("");
        }
        return convertView;
    }

    private final class ViewHolder {
        ImageView avatar;
        TextView unreadNum;

        TextView nameView;
        TextView descView;
        TextView timeView;
        TextView flagView;
        ImageView vipImage;
        ImageView carVerify;
        ImageView userVerify;
        ImageView medalImage;
    }

    private static String stripTags(String html) {
        // 定义标签的正则表达式
        String regEx_script = "<tag(.*?)>(.*?)</tag>";
        Pattern p = Pattern.compile(regEx_script);
        Matcher matcher = p.matcher(html);
        List<String> tags = new ArrayList<String>();
        List<String> contents = new ArrayList<String>();
        while (matcher.find()) {
            tags.add(matcher.group(0));
            contents.add(matcher.group(2));
        }
        for (int i = 0; i < tags.size(); i++) {
            html = html.replace(tags.get(i), contents.get(i));
        }
        return html;
    }

}
