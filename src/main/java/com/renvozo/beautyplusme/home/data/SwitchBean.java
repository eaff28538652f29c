/*
 * Serializable data holder for one remote on/off switch: its id, type, description, open state,
 * test flag and the version rule that limits where it applies. It has no logic. The int constants
 * only name allowed values, and callers compare the fields against them.
 */
package com.renvozo.beautyplusme.home.data;

import java.io.Serializable;

/**
 * 远程开关功能
 */
public class SwitchBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Per their comments, NOTNEEDVERSION and NEEDVERSION are values for need_version, while ALL,
	 * MORE_THAN_AND_EQUAL and LESS_TAHN below are values for vertype, which is read together with
	 * version.
	 */
	public final static int NOTNEEDVERSION = 0; // 无需判断版本号的开关类型
	public final static int NEEDVERSION = 1; // 需要判断版本号的开关类型
	private String desc;
	private int id;
	private boolean isopen;
	private int istest;
	private int need_version;
	private String type;
	private int version;
	private int vertype;
	public final static int ALL = 0; // 默认类型 表示全部版本有效
	public final static int MORE_THAN_AND_EQUAL = 1; // 开关有效范围 >= 版本号
	public final static int LESS_TAHN = 2; // 开关有效范围 < 版本号

	public String getDesc() {
		return desc;
	}

	public int getId() {
		return id;
	}

	public int getIstest() {
		return istest;
	}

	public int getNeed_version() {
		return need_version;
	}

	public String getType() {
		return type;
	}

	public int getVersion() {
		return version;
	}

	public int getVertype() {
		return vertype;
	}

	public boolean isopen() {
		return isopen;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsopen(boolean isopen) {
		this.isopen = isopen;
	}

	public void setIstest(int istest) {
		this.istest = istest;
	}

	public void setNeed_version(int need_version) {
		this.need_version = need_version;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setVertype(int vertype) {
		this.vertype = vertype;
	}

}
