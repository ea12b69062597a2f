/*
 * A video quality option: a label, frame height and width, a bitrate and an auto-quality flag.
 * equals and hashCode use all five fields, so two instances are equal only when every field
 * matches. Every field has a setter, and a changed field changes the hash code. An instance used
 * as a key in a hash-based collection must not be modified while it is stored there.
 */
package ru.welsavia.channelone.tv1player.entities;

import java.io.Serializable;

public class Quality implements Serializable {

    private String quality;

    private int height;

    private int width;

    private long bitrate;

    private boolean autoQualityEnable;

    public Quality(String quality, int height, int width, long bitrate, boolean autoQualityEnable) {
        this.quality = quality;
        this.height = height;
        this.width = width;
        this.bitrate = bitrate;
        this.autoQualityEnable = autoQualityEnable;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination over the same fields that equals compares, so
        // equal objects get equal hash codes.
        int result = quality.hashCode();
        result = 31 * result + height;
        result = 31 * result + width;
        result = 31 * result + Long.valueOf(bitrate).hashCode();
        result = 31 * result + Boolean.valueOf(autoQualityEnable).hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Quality{" +
                ", quality='" + quality + '\'' +
                ", height='" + height + '\'' +
                ", width='" + width + '\'' +
                ", bitrate='" + bitrate + '\'' +
                ", autoQualityEnable='" + autoQualityEnable + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Quality)) {
            return false;
        }
        Quality qualityToCheck = (Quality) o;
        return quality.equals(qualityToCheck.quality)
                && height == qualityToCheck.height
                && width == qualityToCheck.width
                && bitrate == qualityToCheck.bitrate
                && autoQualityEnable == qualityToCheck.autoQualityEnable;
    }

    public String getQuality() {
        return quality;
    }

    public long getBitrateInKbs() {
        // Divides by 1024 and rounds up, e.g. a bitrate of 1_000_000 gives 976.5625, which returns
        // 977; any bitrate from 1 to 1024 gives 1.
        return (long) Math.ceil(bitrate / 1024.0);
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public long getBitrate() {
        return bitrate;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public boolean isAutoQualityEnable() {
        return autoQualityEnable;
    }

    public void setAutoQualityEnable(boolean autoQualityEnable) {
        this.autoQualityEnable = autoQualityEnable;
    }
}
