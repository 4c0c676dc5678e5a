/*
 * Serializable holder for an image's numeric id, its two network URLs and the public boolean
 * m_downLoad.
 */
package com.elvoria.model.net.entry;

import java.io.Serializable;

public class NetWorkImageInfoBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long m_id = 0;

	public String m_icoNetWorkUrl = null;

	public String m_imageNetWorkUrl = null;

	public boolean m_downLoad = false;
}
