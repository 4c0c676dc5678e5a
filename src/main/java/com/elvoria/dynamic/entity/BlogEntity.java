/*
 * Holds one blog post: the author's profile, text, voice clip, counters, pictures, likers,
 * comments, share info and medal ids, plus local upload values such as a task id, local id, local
 * sound path and retry count. Most values, including counts like praises and comments, are kept as
 * strings; only taskId, pic_nums, retrytime and publictime are numeric. Callers fill it either
 * through the all-fields constructor or through the final setters, and read it back through the
 * final getters. No method derives one field from another, so nothing ties pic_nums to the size of
 * the pictures list.
 */
package com.elvoria.dynamic.entity;

import com.elvoria.more.entity.ShareEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Also inherits count and isUploadSuccess from BlogCommonEntity, which the long constructor leaves
 * at their defaults "" and 0.
 */
public class BlogEntity extends BlogCommonEntity implements Serializable {
	/**
	 * Java serialization compares this value when reading a stored object, and a mismatch throws
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private int taskId = 0;// 任务ID
	private String id = "";// 文章ID
	private String localid = "";// 本地ID
	private String sound = "";// 录音文件地址
	private String userid = "";// 用户ID
	private String avatar = "";// 用户头像
	private String nickname = "";// 用户昵称
	private String soundtime = "";// 录音时长
	private String soundPath = "";// 录音在本地的存放路径
	private String description = "";// 说说描述

	private String avatar_verify = "";// 是否是认证用户
	private String car_verify = "";// 是否是认证车主
	private String vip_level = "";// 代表用户vip等级
	private String gender = "";// 用户性别
	private String shares = "";// 分享数量
	private String age = "";// 用户年龄
	private String hot = "";// 用户热度
	private String gifts = "";// 礼物数量
	/**
	 * These text flags and counters default to "0" rather than "". A post built with the no-arg
	 * constructor therefore reads as not followed, not liked and with zero comments and praises
	 * until they are set.
	 */
	private String isfollowed = "0";// 是否关注
	private String comments = "0";// 评论数量
	private String dateline = "";// 说说发布时间
	private String praises = "0";// 被赞数量
	private String watchmans = "";// 围观数量
	private String sharetotal = "";// 说说分享次数

	private int pic_nums = 0;// 图集张数
	/**
	 * Only the setter and the long constructor change this value; nothing in this class counts
	 * retries.
	 */
	private int retrytime = 0;// 重试次数
	private String is_praise = "0";// 是否已赞
	/**
	 * Numeric time kept alongside the text dateline; 0 until set.
	 */
	private long publictime = 0;
	/**
	 * The collections start empty instead of null, so a post from the no-arg constructor can be
	 * iterated without null checks. The long constructor and the setters replace them with
	 * whatever reference is passed, including null.
	 */
	private List<BlogImageEntity> pictures = new ArrayList<BlogImageEntity>();// 图片链接
	private List<BlogMemberEntity> member_list = new ArrayList<BlogMemberEntity>();// 点赞信息

	private List<CommentsInfo> comment_list = new ArrayList<CommentsInfo>();// 评论信息
	/**
	 * Unlike the other object fields, share starts as null, so readers must check it before use.
	 */
	private ShareEntity share = null;// 分享信息
	/**
	 * Each post gets its own empty Pic_Size instance.
	 */
	private Pic_Size picture_size = new Pic_Size();// 图片的大小
	private ArrayList<String> medal_id = new ArrayList<String>();// 徽章ID

	/**
	 * Leaves every field at its declared default; the parent's no-arg constructor runs implicitly.
	 */
	public BlogEntity() {

	}

	/**
	 * Calls the parent's no-arg constructor, then copies every argument into the field of the same
	 * name. Lists and objects are stored by reference, so later changes the caller makes to them
	 * show up in this post, and null arguments replace the non-null defaults.
	 */
	public BlogEntity(int taskId, String id,
					  String localid, String sound, String userid, String avatar,
					  String nickname, String soundtime, String soundPath,
					  String description, String avatar_verify, String car_verify,
					  String vip_level, String gender, String shares, String age,
					  String hot, String gifts, String isfollowed, String comments,
					  String dateline, String praises, String watchmans,
					  String sharetotal,
					  int pic_nums, int retrytime, String is_praise,
					  long publictime, List<BlogImageEntity> pictures,
					  List<BlogMemberEntity> member_list,
					  List<CommentsInfo> comment_list, ShareEntity share,
					  Pic_Size picture_size,
					  ArrayList<String> medal_id) {
		super();
		this.taskId = taskId;
		this.id = id;
		this.localid = localid;
		this.sound = sound;
		this.userid = userid;
		this.avatar = avatar;
		this.nickname = nickname;
		this.soundtime = soundtime;
		this.soundPath = soundPath;
		this.description = description;
		this.avatar_verify = avatar_verify;
		this.car_verify = car_verify;
		this.vip_level = vip_level;
		this.gender = gender;
		this.shares = shares;
		this.age = age;
		this.hot = hot;
		this.gifts = gifts;
		this.isfollowed = isfollowed;
		this.comments = comments;
		this.dateline = dateline;
		this.praises = praises;
		this.watchmans = watchmans;
		this.sharetotal = sharetotal;
		this.pic_nums = pic_nums;
		this.retrytime = retrytime;
		this.is_praise = is_praise;
		this.publictime = publictime;
		this.pictures = pictures;
		this.member_list = member_list;
		this.comment_list = comment_list;
		this.share = share;
		this.picture_size = picture_size;
		this.medal_id = medal_id;
	}

	/**
	 * Sets only the inherited count and upload flag; every field declared here keeps its default.
	 */
	public BlogEntity(String count, int isUploadSuccess) {
		super(count, isUploadSuccess);
	}

	/**
	 * All getters and setters here are final, so subclasses cannot change how any field is read or
	 * written.
	 */
	public final int getTaskId() {
		return taskId;
	}

	public final void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public final String getId() {
		return id;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final String getLocalid() {
		return localid;
	}

	public final void setLocalid(String localid) {
		this.localid = localid;
	}

	public final String getSound() {
		return sound;
	}

	public final void setSound(String sound) {
		this.sound = sound;
	}

	public final String getUserid() {
		return userid;
	}

	public final void setUserid(String userid) {
		this.userid = userid;
	}

	public final String getAvatar() {
		return avatar;
	}

	public final void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public final String getNickname() {
		return nickname;
	}

	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public final String getSoundtime() {
		return soundtime;
	}

	public final void setSoundtime(String soundtime) {
		this.soundtime = soundtime;
	}

	public final String getSoundPath() {
		return soundPath;
	}

	public final void setSoundPath(String soundPath) {
		this.soundPath = soundPath;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final String getAvatar_verify() {
		return avatar_verify;
	}

	public final void setAvatar_verify(String avatar_verify) {
		this.avatar_verify = avatar_verify;
	}

	public final String getCar_verify() {
		return car_verify;
	}

	public final void setCar_verify(String car_verify) {
		this.car_verify = car_verify;
	}

	public final String getVip_level() {
		return vip_level;
	}

	public final void setVip_level(String vip_level) {
		this.vip_level = vip_level;
	}

	public final String getGender() {
		return gender;
	}

	public final void setGender(String gender) {
		this.gender = gender;
	}

	public final String getShares() {
		return shares;
	}

	public final void setShares(String shares) {
		this.shares = shares;
	}

	public final String getAge() {
		return age;
	}

	public final void setAge(String age) {
		this.age = age;
	}

	public final String getHot() {
		return hot;
	}

	public final void setHot(String hot) {
		this.hot = hot;
	}

	public final String getGifts() {
		return gifts;
	}

	public final void setGifts(String gifts) {
		this.gifts = gifts;
	}

	public final String getIsfollowed() {
		return isfollowed;
	}

	public final void setIsfollowed(String isfollowed) {
		this.isfollowed = isfollowed;
	}

	public final String getComments() {
		return comments;
	}

	public final void setComments(String comments) {
		this.comments = comments;
	}

	public final String getDateline() {
		return dateline;
	}

	public final void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public final String getPraises() {
		return praises;
	}

	public final void setPraises(String praises) {
		this.praises = praises;
	}

	public final String getWatchmans() {
		return watchmans;
	}

	public final void setWatchmans(String watchmans) {
		this.watchmans = watchmans;
	}

	public final String getSharetotal() {
		return sharetotal;
	}

	public final void setSharetotal(String sharetotal) {
		this.sharetotal = sharetotal;
	}

	public final int getPic_nums() {
		return pic_nums;
	}

	public final void setPic_nums(int pic_nums) {
		this.pic_nums = pic_nums;
	}

	public final int getRetrytime() {
		return retrytime;
	}

	public final void setRetrytime(int retrytime) {
		this.retrytime = retrytime;
	}

	public final String getIs_praise() {
		return is_praise;
	}

	public final void setIs_praise(String is_praise) {
		this.is_praise = is_praise;
	}

	public final long getPublictime() {
		return publictime;
	}

	public final void setPublictime(long publictime) {
		this.publictime = publictime;
	}

	/**
	 * Returns the live list rather than a copy; adding to it changes this post.
	 */
	public final List<BlogImageEntity> getPictures() {
		return pictures;
	}

	/**
	 * Stores the reference as given; after passing null, getPictures returns null.
	 */
	public final void setPictures(List<BlogImageEntity> pictures) {
		this.pictures = pictures;
	}

	public final List<BlogMemberEntity> getMember_list() {
		return member_list;
	}

	public final void setMember_list(List<BlogMemberEntity> member_list) {
		this.member_list = member_list;
	}

	public final List<CommentsInfo> getComment_list() {
		return comment_list;
	}

	public final void setComment_list(List<CommentsInfo> comment_list) {
		this.comment_list = comment_list;
	}

	public final ShareEntity getShare() {
		return share;
	}

	public final void setShare(ShareEntity share) {
		this.share = share;
	}

	public final Pic_Size getPicture_size() {
		return picture_size;
	}

	public final void setPicture_size(Pic_Size picture_size) {
		this.picture_size = picture_size;
	}

	/**
	 * Declared as ArrayList rather than List, so callers of the getter and setter must use that
	 * concrete type.
	 */
	public final ArrayList<String> getMedal_id() {
		return medal_id;
	}

	public final void setMedal_id(ArrayList<String> medal_id) {
		this.medal_id = medal_id;
	}

	/**
	 * Prints every field declared in this class, and the nested lists print through their
	 * elements' own toString. The inherited count and isUploadSuccess are not included.
	 */
	@Override
	public String toString() {
		return "BlogEntity [taskId=" + taskId + ", id=" + id + ", localid="
				+ localid + ", sound=" + sound + ", userid=" + userid
				+ ", avatar=" + avatar + ", nickname=" + nickname
				+ ", soundtime=" + soundtime + ", soundPath=" + soundPath
				+ ", description=" + description + ", avatar_verify="
				+ avatar_verify + ", car_verify=" + car_verify
				+ ", vip_level=" + vip_level + ", gender=" + gender
				+ ", shares=" + shares + ", age=" + age + ", hot=" + hot
				+ ", gifts=" + gifts + ", isfollowed=" + isfollowed
				+ ", comments=" + comments + ", dateline=" + dateline
				+ ", praises=" + praises + ", watchmans=" + watchmans
				+ ", sharetotal=" + sharetotal + ", pic_nums=" + pic_nums
				+ ", retrytime=" + retrytime + ", is_praise=" + is_praise
				+ ", publictime=" + publictime + ", pictures=" + pictures
				+ ", member_list=" + member_list + ", comment_list="
				+ comment_list + ", share=" + share + ", picture_size="
				+ picture_size + ", medal_id=" + medal_id + "]";
	}

}
