/*
 * Holds one song's tags and audio details: name, artist, album, year, style, duration, size, bit
 * rate, sample rate, sample bits, channels, file path, note, format and quality. The no-argument
 * constructor and reset put the object in the same state: empty strings and zero numbers. Because
 * reset clears fields in place, an owner can reuse one instance across songs; MediaInfo.reset does
 * this with its meta info. The full constructor and the setters store values as given and do no
 * checks.
 */
package com.zalvira.music.smartlink.source;

public class BriefMetaInfo {
	 /**
	  * Field names start with capitals, so each setter's parameter differs from its field only by
	  * case; the assignments inside the setters rely on that.
	  */
	 private  String  SongName;
	   private  String  Artist;
	   private  String  Album;
	   private  String  Year;
	   private  String  Style;
	   private  long    Duration;
	   private  long    FileSize;
	   private  long    BitRate;
	   private  long    SampleRate;
	   private  int     SampleBits;
	   private  int     Channels;
	   private  String  FilePath;
	   private  String  Note;
	   
	   /**
	    * Integer codes for format and quality; no values are defined in this class.
	    */
	   private  int     SongFormat;
	   private  int     Quality;
	   
	   /**
	    * Strings start empty rather than null. A string getter therefore returns null only after a
	    * setter or the full constructor has stored a null.
	    */
	   public BriefMetaInfo(){
		   SongName = "";
		   Artist = "";
		   Album = "";
		   Year = "";
		   Style = "";
		   
		   Duration = 0;
		   FileSize = 0;
		   BitRate = 0;
		   SampleRate = 0;
		   SampleBits = 0;
		   Channels = 0;
		   FilePath = "";
		   Note = "";
		   
		   SongFormat= 0;
		   Quality = 0;
	   }
	   
	   /**
	    * Arguments are stored in order as given, nulls and negative numbers included.
	    */
	   public  BriefMetaInfo(
			   String  SongName,
			   String  Artist,
			   String  Album,
			   String  Year,
			   String  Style,
			   long    Duration,
			   long    FileSize,
			   long    BitRate,
			   long    SampleRate,
			   int     SampleBits,
			   int     Channels,
			   String  FilePath,
			   String  Note,
			   int     SongFormat,
			   int     Quality) {
		   
		   this.SongName = SongName;
		   this.Artist = Artist;
		   this.Album = Album;
		   this.Year = Year;
		   this.Style = Style;
		   this.Duration = Duration;
		   this.FileSize = FileSize;
		   this.BitRate = BitRate;
		   this.SampleRate = SampleRate;
		   this.SampleBits = SampleBits;
		   this.Channels = Channels;
		   this.FilePath = FilePath;
		   this.Note = Note;
		   
		   this.SongFormat = SongFormat;
		   this.Quality = Quality;
	   }

	public String getAlbum() {
		return Album;
	}

	public String getArtist() {
		return Artist;
	}

	public long getBitRate() {
		return BitRate;
	}

	public int getChannels() {
		return Channels;
	}

	public long getDuration() {
		return Duration;
	}

	public String getFilePath() {
		return FilePath;
	}

	public long getFileSize() {
		return FileSize;
	}

	public String getNote() {
		return Note;
	}
	
	public int getQuality() {
		return Quality;
	}

	public int getSampleBits() {
		return SampleBits;
	}

	public long getSampleRate() {
		return SampleRate;
	}

	public int getSongFormat() {
		return SongFormat;
	}

	public String getSongName() {
		return SongName;
	}
	public String getStyle() {
		return Style;
	}
	public String getYear() {
		return Year;
	}

	/**
	 * Mirrors the no-argument constructor field by field; a new field added to one should be added
	 * to the other so a reset object matches a fresh one.
	 */
	public void reset() {
		SongName = "";
		Artist = "";
		Album = "";
		Year = "";
		Style = "";

		Duration = 0;
		FileSize = 0;
		BitRate = 0;
		SampleRate = 0;
		SampleBits = 0;
		Channels = 0;
		FilePath = "";
		Note = "";

		SongFormat = 0;
		Quality = 0;
	}

	public void setAlbum(String album) {
		Album = album;
	}
	
	public void setArtist(String artist) {
		Artist = artist;
	}

	public void setBitRate(long bitRate) {
		BitRate = bitRate;
	}

	public void setChannels(int channels) {
		Channels = channels;
	}
	
	public void setDuration(long duration) {
		Duration = duration;
	}

	public void setFilePath(String filePath) {
		FilePath = filePath;
	}

	public void setFileSize(long fileSize) {
		FileSize = fileSize;
	}

	public void setNote(String note) {
		Note = note;
	}
	
	public void setQuality(int quality) {
		Quality = quality;
	}

	public void setSampleBits(int sampleBits) {
		SampleBits = sampleBits;
	}

	public void setSampleRate(long sampleRate) {
		SampleRate = sampleRate;
	}

	/**
	 * No trimming or null check; an empty or null name is stored unchanged.
	 */
	public void setSongName(String songName) {
		SongName = songName;
	}

	public void setSongformat(int songformat) {
		SongFormat = songformat;
	}

	public void setStyle(String style) {
		Style = style;
	}

	public void setYear(String year) {
		Year = year;
	}
}
