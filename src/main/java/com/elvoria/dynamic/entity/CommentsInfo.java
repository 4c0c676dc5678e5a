/*
 * Holds one comment on a blog post: who wrote it, its text, an optional picture and gift, who it
 * replies to, and the author's level, heat, gender, VIP level and counters. All fields are public,
 * so the accessors are only one way to reach them; BlogEntity keeps a list of these objects.
 * Equality and hashing rely on the commenter's userid alone, not on the comment id.
 */
package com.elvoria.dynamic.entity;

import java.io.Serializable;

/**
 * 评论信息
 */
public class CommentsInfo implements Serializable {
	/**
	 * Java serialization checks this value when reading stored comments.
	 */
	private static final long serialVersionUID = 1L;
	public String id = "";//评论的ID
	public String blog_id = "";//文章的ID
	public String nickname = "";//评论用户的昵称
	public String avatar = "";//评论用户的头像
	public String content = "";//评论文字内容
	public String giftid = "";//礼物ID
	/**
	 * In the long constructor this parameter comes between giftid and gifturl, so callers passing
	 * arguments by position must give the picture address sixth.
	 */
	public String dynamicPicUrl = "";//评论图片地址
	public String gifturl = "";//礼物图片地址
	public String giftname = "";//礼物名称
	public String level = "";//评论用户等级
	public String hot = "";//评论用户热度
	public String userid = "";//评论用户ID
	public String replyto_userid = "";//被评论用户的ID
	public String replyto_nickname = "";//被评论用户的昵称
	public String avatar_verify = "";//是否是认证用户
	public String gender = "";//评论用户性别
	public String dateline = "";//评论时间
	/**
	 * vip_level alone defaults to "0"; every other text field starts as "".
	 */
	public String vip_level = "0";//VIP等级
	public String gifts = "";// 收到过的礼物的数量
	public String comments = "";// 评论数量
    /**
     * type is the only numeric field, and only setType or direct field access changes it.
     */
    public int type = 0;//评论类型
    
    /**
     * Leaves every field at its declared default.
     */
    public CommentsInfo() {
	}

	/**
	 * Assigns each argument to the field of the same name after the Object constructor runs. type
	 * is not a parameter, so it stays 0.
	 */
	public CommentsInfo(String id, String blog_id, String nickname,
			String avatar, String content, String giftid, String dynamicPicUrl, String gifturl, String giftname,
			String level, String hot, String userid, String replyto_userid,
			String replyto_nickname, String avatar_verify, String gender,
			String dateline, String vip_level, String gifts, String comments) {
		super();
		this.id = id;
		this.blog_id = blog_id;
		this.nickname = nickname;
		this.avatar = avatar;
		this.content = content;
		this.giftid = giftid;
        this.dynamicPicUrl = dynamicPicUrl;
		this.gifturl = gifturl;
		this.giftname = giftname;
		this.level = level;
		this.hot = hot;
		this.userid = userid;
		this.replyto_userid = replyto_userid;
		this.replyto_nickname = replyto_nickname;
		this.avatar_verify = avatar_verify;
		this.gender = gender;
		this.dateline = dateline;
		this.vip_level = vip_level;
		this.gifts = gifts;
		this.comments = comments;
	}
    public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
    public String getDynamicPicUrl() {
		return dynamicPicUrl;
	}

	public void setDynamicPicUrl(String dynamicPicUrl) {
		this.dynamicPicUrl = dynamicPicUrl;
	}
	/**
	 * Prints every field except type.
	 */
	@Override
	public String toString() {
		return "CommentsInfo [id=" + id + ", blog_id=" + blog_id
				+ ", nickname=" + nickname + ", avatar=" + avatar
				+ ", content=" + content + ", giftid=" + giftid
				+ ", dynamicPicUrl=" + dynamicPicUrl
                + ", gifturl=" + gifturl + ", giftname=" + giftname
				+ ", level=" + level + ", hot=" + hot + ", userid=" + userid
				+ ", replyto_userid=" + replyto_userid + ", replyto_nickname="
				+ replyto_nickname + ", avatar_verify=" + avatar_verify
				+ ", gender=" + gender + ", dateline=" + dateline
				+ ", vip_level=" + vip_level + ", gifts=" + gifts + ", comments=" + comments
				+ "]";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBlog_id() {
		return blog_id;
	}

	public void setBlog_id(String blog_id) {
		this.blog_id = blog_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getGiftid() {
		return giftid;
	}

	public void setGiftid(String giftid) {
		this.giftid = giftid;
	}

	public String getGifturl() {
		return gifturl;
	}

	public void setGifturl(String gifturl) {
		this.gifturl = gifturl;
	}

	public String getGiftname() {
		return giftname;
	}

	public void setGiftname(String giftname) {
		this.giftname = giftname;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getReplyto_userid() {
		return replyto_userid;
	}

	public void setReplyto_userid(String replyto_userid) {
		this.replyto_userid = replyto_userid;
	}

	public String getReplyto_nickname() {
		return replyto_nickname;
	}

	public void setReplyto_nickname(String replyto_nickname) {
		this.replyto_nickname = replyto_nickname;
	}

	public String getAvatar_verify() {
		return avatar_verify;
	}

	public void setAvatar_verify(String avatar_verify) {
		this.avatar_verify = avatar_verify;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getVip_level() {
		return vip_level;
	}

	public void setVip_level(String vip_level) {
		this.vip_level = vip_level;
	}

	public String getGifts() {
		return gifts;
	}

	public void setGifts(String gifts) {
		this.gifts = gifts;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * Static accessor for the serialization id, which is 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Compares only userid, so two different comments by the same user are equal. With userid "42"
	 * on both, comment ids "1" and "2" still match, and a HashSet of comments keeps just one of
	 * them. If this userid is null the check falls back to identity; if only the other's userid is
	 * null, the result is false.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof CommentsInfo && this.userid != null) {
			CommentsInfo temp = (CommentsInfo) o;
			return this.userid.equals(temp.userid);
		}
		return         super.equals(o);
    }

	/**
	 * Consistent with equals: the same userid gives the same hash, and a null userid uses the
	 * identity hash.
	 */
	@Override
	public int hashCode() {
		return this.userid != null ? this.userid.hashCode() : super.hashCode();
	}
}
