/*
 * Holds one entry of a song list: position, name, artist, duration, quality, uuid and sample
 * details. Each constructor fills a different subset of fields, and the setters fill the rest.
 * MediaListInfo carries lists of these entries.
 */
package com.zalvira.music.smartlink.source;

public class BriefSongInfo {
	private int index;
	private String songName;
	private String artist;
	private long duration;
	private int quality;
	private String uuid;
	private long sampleRate;
	private int sampleBits;
	
	/**
	 * Leaves every field at its Java default: null strings and zero numbers.
	 */
	public BriefSongInfo () {
		
	}
	
	/**
	 * Sets the listing fields. The uuid stays null and the sample rate and bits stay zero, so
	 * callers that need them must use the setters.
	 */
	public BriefSongInfo(int index, String songName, String artist, long duration, int quality) {
		this.index = index;
		this.songName = songName;
		this.artist = artist;
		this.duration = duration;
		this.quality = quality;
	}
	
	/**
	 * Sets the uuid and sample details but not the duration, which stays 0 until setDuration is
	 * called.
	 */
	public BriefSongInfo(String uuid, int index, String songName, String artist, int quality, long sampleRate, int sampleBits) {
		this.uuid = uuid;
		this.index = index;
		this.songName = songName;
		this.artist = artist;
		this.quality = quality;
		this.sampleRate = sampleRate;
		this.sampleBits = sampleBits;
	}
	public String getArtist() {
		return artist;
	}

	public long getDuration() {
		return duration;
	}

	public int getIndex() {
		return index;
	}
	
	public int getQuality() {
		return quality;
	}
	
	public int getSampleBits() {
		return sampleBits;
	}
	
	public long getSampleRate() {
		return sampleRate;
	}
	
	public String getSongName() {
		return songName;
	}
	
	public String getUuid() {
		return uuid;
	}
	
	public void setArtist(String artist) {
		this.artist = artist;
	}
	
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setQuality(int quality) {
		this.quality = quality;
	}
	
	public void setSampleBits(int sampleBits) {
		this.sampleBits = sampleBits;
	}
	
	public void setSampleRate(long sampleRate) {
		this.sampleRate = sampleRate;
	}
	public void setSongName(String songName) {
		this.songName = songName;
	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	
}
