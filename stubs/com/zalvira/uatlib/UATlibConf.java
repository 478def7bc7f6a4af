package com.zalvira.uatlib;

/** Stand-in for the UAT library's stream format (see UATlib). */
public class UATlibConf {
    public int SampleRate;
    public int Channels;
    public int BitsPerSample;
    public int DataRate;
    public Object QualityTable;

    public UATlibConf(int sampleRate, int channels, int bitsPerSample) {
        SampleRate = sampleRate;
        Channels = channels;
        BitsPerSample = bitsPerSample;
    }
}
