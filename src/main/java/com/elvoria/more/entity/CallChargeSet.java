/*
 * Holds one selectable charge option as five string fields, with equality and hashing keyed on cid
 * so that options can be matched across lists. When cid is null, both equals and hashCode fall
 * back to Object identity.
 */
package com.elvoria.more.entity;

import java.io.Serializable;

public class CallChargeSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cid;
	private String name;
	private String desc;
	private String extdesc;
	private String selected;

	public CallChargeSet(String cid, String name, String desc, String extdesc, String selected) {
		this.cid = cid;
		this.name = name;
		this.desc = desc;
		this.extdesc = extdesc;
		this.selected = selected;
	}

	public CallChargeSet() {

	}

	@Override
	public String toString() {
		return "CallChargeSet [cid=" + cid + ", name=" + name + ", desc=" + desc + ", extdesc=" + extdesc + ", selected="
				+ selected + "]";
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getExtdesc() {
		return extdesc;
	}

	public void setExtdesc(String extdesc) {
		this.extdesc = extdesc;
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public boolean equals(Object o) {
		boolean isTrue = false;
		// With a non-null cid, any CallChargeSet that has the same cid is equal, whatever its
		// other fields hold. An argument whose cid is null never matches, and a receiver whose cid
		// is null matches only itself.
		if (o != null && o instanceof CallChargeSet && cid != null) {// instanceof 比对Class跟子类Class
			CallChargeSet temp = (CallChargeSet) o;
			isTrue = cid.equals(temp.cid);
		} else {
			isTrue = super.equals(o);
		}
		return isTrue;
	}

	@Override
	public int hashCode() {
		// Hashes cid alone to stay consistent with equals: two sets with cid "7" hash alike even
		// when their names differ.
		return cid != null ? cid.hashCode() : super.hashCode();
	}

}
