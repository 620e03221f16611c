/*
 * Marquee settings read by XiPuMarqueeManager: the banner text, the seconds between showings (zero
 * or less means 60 there), and the count.
 */
package com.valtavo.msdk.model;

/**
 * 跑马灯：内容、间隔秒数、次数（0 为不限）
 */
public class MarqueeModel {
    private String content;
    private int interval;
    private int times;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }
}
