/*
 * Turns album JSON replies from the server into DragUserAlbumInfo objects. parseAlbumInfo reads a
 * single photo under "data" and stamps it with the logged-in user's id. parseAlbumList walks the
 * "photos" array and saves each valid photo through AlbumDao. It then hands the collected ids to
 * AlbumDao.removeStaleAlbums. Both methods start from JsonUtil.parse, which yields null for
 * unparseable text, and both return null in that case.
 */
package com.elvoria.model.net.album;

import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.db.AlbumDao;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.model.net.parse.JsonUtil;
import com.telrivio.ApplicationBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AlbumParser
{
	/**
	 * An empty or null response returns a new, unfilled object rather than null. A missing key or
	 * a wrong type under "data" returns null.
	 */
	public static DragUserAlbumInfo parseAlbumInfo(String httpResponse)
	{
		DragUserAlbumInfo m_AlbumInfo = new DragUserAlbumInfo();
		if (!StringUtil.isEmpty(httpResponse))
		{
			JSONObject jsonObject = JsonUtil.parse(httpResponse);
			if (jsonObject == null)
				m_AlbumInfo = null;
			else
			{
				try
				{
					JSONObject items = jsonObject.getJSONObject("data");
					m_AlbumInfo.m_ailiaoName = String.valueOf(ApplicationBase.loginInfo.getUserid());
					m_AlbumInfo.m_desc = items.getString("description");
					m_AlbumInfo.m_id = items.getInt("id"); // 图片id
					m_AlbumInfo.m_icoNetWorkUrl = items.getString("thumb");
					m_AlbumInfo.m_imageNetWorkUrl = items.getString("large");
					m_AlbumInfo.status = items.getString("status");

				} catch (JSONException e)
				{
					e.printStackTrace();
					AppLogs.logError(e);
					m_AlbumInfo = null;
				}
			}
		}
		return m_AlbumInfo;
	}

	/**
	 * Returns an empty list for an empty response and null for unparseable text. A photo is added
	 * to the list only when saveAlbum reports success, yet its id goes into the id list either
	 * way. Example: ids 5, 0, 7 get ord 0 and 2 and the id list "5,7".
	 */
	public static ArrayList<DragUserAlbumInfo> parseAlbumList(String httpResponse, String ailiaoId)
	{
		ArrayList<DragUserAlbumInfo> lstAlbum = new ArrayList<DragUserAlbumInfo>();
		int ord = 0;
		StringBuilder sbDeleteAlbum = new StringBuilder();
		if (!StringUtil.isEmpty(httpResponse))
		{
			JSONObject jsonObject = JsonUtil.parse(httpResponse);
			if (jsonObject == null)
				lstAlbum = null;
			else
			{
				try
				{
					JSONArray items = jsonObject.optJSONArray("photos");
					if (null != items && items.length() > 0)
					{
						DragUserAlbumInfo tempObj = null;
						JSONObject item = null;
						for (int i = 0; i < items.length(); i++)
						{
							item = (JSONObject) items.get(i);
							tempObj = new DragUserAlbumInfo();
							try {
							tempObj.m_id = item.getInt("id"); // 图片id

							if (tempObj.m_id > 0)
							{
								tempObj.m_ord = ord++;
								tempObj.m_treadCount = Long.parseLong(item.getString("egg"));
								tempObj.m_praiseCount = Long.parseLong(item.getString("praise"));
								tempObj.m_icoNetWorkUrl = item.getString("thumb");
								tempObj.m_imageNetWorkUrl = item.getString("large");
								tempObj.m_desc = item.getString("description");
								tempObj.m_ailiaoName = ailiaoId;
								tempObj.price = item.getString("price");
								tempObj.is_praise = item.getString("is_praise");
								tempObj.unlock_times=item.getString("unlock_times");
								tempObj.status=item.getString("status");
								if (AlbumDao.saveAlbum(tempObj))
								{
									lstAlbum.add(tempObj);
								}
								if (sbDeleteAlbum.length() > 0)
									sbDeleteAlbum.append(",");

								sbDeleteAlbum.append(tempObj.m_id);
							}
							else
								ord++;
							} catch (JSONException e) {
								// A missing id skips the photo without using an ord. A later bad
								// field skips it after its ord was already taken.
								AppLogs.logError(e);
							}
						}
					}
					// removeStaleAlbums is never called for a response with no positive ids.
					if (sbDeleteAlbum.length() > 0)
					{
						AlbumDao.removeStaleAlbums(ailiaoId, sbDeleteAlbum.toString());
					}

				} catch (JSONException e)
				{
					e.printStackTrace();
					AppLogs.logError(e);
				}
			}
		}
		return lstAlbum;
	}
}
