/*
 * Carries one lyric line and its time value as a Parcelable so it can travel in Intents and
 * Bundles; CREATOR rebuilds each instance through the Parcel constructor.
 */
package com.zalvira.music.ui.lyric;

import android.os.Parcel;
import android.os.Parcelable;

public class SongLrc
implements Parcelable
{
  public static final Parcelable.Creator<SongLrc> CREATOR = new Parcelable.Creator<SongLrc>() {
    @Override
    public SongLrc createFromParcel(Parcel source) { return new SongLrc(source); }
    @Override
    public SongLrc[] newArray(int size) { return new SongLrc[size]; }
  };
  private String lyric;
  private int time;
  
  public SongLrc() {}
  
  /**
   * Reads the string first and the int second, the same order writeToParcel writes them; any other
   * order would misread both fields.
   */
  public SongLrc(Parcel source) {
    lyric = source.readString();
    time = source.readInt();
  }
  
  @Override
  public int describeContents(){return 0;}
  
  public String getLyric(){return lyric;}
  
  public int getTime(){return time;}
  
  public void setLyric(String lric){lyric=lric;}
  
  public void setTime(int time2){time=time2;}
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(lyric);
    dest.writeInt(time);
  }
}
