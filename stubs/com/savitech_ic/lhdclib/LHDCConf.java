package com.savitech_ic.lhdclib;

/** Stand-in for the LHDC library's stream format (see LHDCLib). */
public class LHDCConf {
    public int Channels;
    public int SampleRate;
    public int BitsPerSample;
    public int DataRate;
    public Object QualityTable;
}
