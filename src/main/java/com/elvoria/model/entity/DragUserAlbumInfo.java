/*
 * An album image entry that adds three fields on top of UserAlbumInfo: an add flag, an int flag
 * and an error message.
 */
package com.elvoria.model.entity;

public class DragUserAlbumInfo extends UserAlbumInfo{

	private static final long serialVersionUID = 1L;
	
	public boolean m_IsAdd = false;
	
	public int flag = 0;
	
	/** 错误信息提示 */
	public String msg;

	@Override
	public String toString() {
		// Lists the new fields and the inherited album fields, then adds getClass(), hashCode()
		// and super.toString(), so the text differs between instances.
		return "DragUserAlbumInfo [m_IsAdd=" + m_IsAdd + ", flag=" + flag
				+ ", msg=" + msg + ", m_ailiaoName=" + m_ailiaoName
				+ ", m_saveName=" + m_saveName + ", m_desc=" + m_desc
				+ ", m_praiseCount=" + m_praiseCount + ", m_treadCount="
				+ m_treadCount + ", m_myPraiseCount=" + m_myPraiseCount
				+ ", m_myTreadCount=" + m_myTreadCount + ", m_ord=" + m_ord
				+ ", m_type=" + m_type + ", status=" + status + ", price="
				+ price + ", is_praise=" + is_praise + ", unlock_times="
				+ unlock_times + ", m_id=" + m_id + ", m_icoNetWorkUrl="
				+ m_icoNetWorkUrl + ", m_imageNetWorkUrl=" + m_imageNetWorkUrl
				+ ", m_downLoad=" + m_downLoad + ", getClass()=" + getClass()
				+ ", hashCode()=" + hashCode() + ", toString()="
				+ super.toString() + "]";
	}
}
