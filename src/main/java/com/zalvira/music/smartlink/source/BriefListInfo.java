package com.zalvira.music.smartlink.source;

/**
 * One row of a container list (playlist, album, artist, style, folder or file) sent to the
 * remote client; data holds the row's count or type.
 */
public class BriefListInfo {
	private int index;
	private String name;
	private long data;
	private String uuid;

	public BriefListInfo () {

	}

	public String getName() {
		return name;
	}

	public String getUuid() {
		return uuid;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setData(long data) {
		this.data = data;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
