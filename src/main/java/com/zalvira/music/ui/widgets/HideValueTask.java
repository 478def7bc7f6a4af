package com.zalvira.music.ui.widgets;

/**
 * Posted by MyEgualizerBar3 after a drag: hides the bar's value bubble.
 */
public class HideValueTask implements Runnable {
    private final MyEgualizerBar3 bar;

    public HideValueTask(MyEgualizerBar3 bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        bar.dismissValue();
    }
}
