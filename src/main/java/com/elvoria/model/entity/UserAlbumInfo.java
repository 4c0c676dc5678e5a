package com.elvoria.model.entity;

import com.elvoria.model.net.entry.NetWorkImageInfoBase;

public class UserAlbumInfo extends NetWorkImageInfoBase {
	private static final long serialVersionUID = 1L;

	public String m_ailiaoName = null;
	// save name
	public String m_saveName=null;
	// 图片描述
	public String m_desc = null;
	
	// 点赞数
	public long m_praiseCount = 0;
	// 鄙视（踩）数
	public long m_treadCount = 0;
	// 自己已赞
	public long m_myPraiseCount = 0;
	// 自己已踩
	public long m_myTreadCount = 0;

	//排序号
	public int m_ord=0;
	
	//类型
	public int m_type=0;

	/** 专属相册锁的状态 1 已锁，0 已解锁 */
	public String status = "";
	
	/** 解锁价格 */
	public String price = "";
	
	/** 是否 点过赞  0 未点过，1 已点过*/
	public String is_praise = "";
	
	/** 解锁的次数 */
	public String unlock_times = "";

	public UserAlbumInfo() {
	}

	/**
	 * Only these three fields are set. The status, price and other string fields stay "" until
	 * assigned.
	 */
	public UserAlbumInfo(String ailiaoId, String saveName, long dianZanCount) {
		this.m_ailiaoName = ailiaoId;
		this.m_saveName=saveName;
		this.m_praiseCount = dianZanCount;
	}

}
