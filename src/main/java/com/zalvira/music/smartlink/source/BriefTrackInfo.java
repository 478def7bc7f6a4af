/*
 * Holds one track entry: a uuid, a number and a name.
 */
package com.zalvira.music.smartlink.source;

public class BriefTrackInfo {
	private String uuid;
	private int number = 0;
	private String trackName;
	
	public BriefTrackInfo () {
		
	}
	
	/**
	 * The index argument is stored as the track number; number is 0 when the empty constructor is
	 * used.
	 */
	public BriefTrackInfo (String uuid, int index, String trackName) {
		this.uuid = uuid;
		this.number = index;
		this.trackName = trackName;
	}
	
	public int getNumber() {
		return number;
	}

	public String getTrackName() {
		return trackName;
	}
	
	public String getUuid() {
		return uuid;
	}
	
	public void setNumber(int number) {
		this.number = number;
	}
	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
}
