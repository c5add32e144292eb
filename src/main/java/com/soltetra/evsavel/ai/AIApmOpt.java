/*
 * Holds the settings for an audio/video overlay job as a mutable bean whose only members are one
 * getter and one setter per field, with no logic between them. Text settings cover content, font
 * file, colour, size, alpha and position. Image settings cover path, size, alpha and position.
 * Values are stored exactly as given, so no limits on alpha, size or position are enforced here.
 */
package com.soltetra.evsavel.ai;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * AI音视频合成
 */
public class AIApmOpt {
    private int filetype;
    private String filepath;
    private int streamindex;
    /**
     * Both alpha values default to 100. Text sits at 5,30 and the image at 5,5, while the overlay
     * image width and height start at 0.
     */
    private int textalpha = 100;
    /**
     * The colour is kept as text, not as a number, and the getter returns it unparsed.
     */
    private String fontcolor = "0xeeeeee";
    private String fontfile;
    private int fontsize = 23;
    private int textposx = 5;
    private int textposy = 30;
    private int useservertime;
    private String text;
    private int picalpha = 100;
    private String imagepath;
    private int overlayimgwidth;
    private int overlayimgheight;
    private int imgposx = 5;
    private int imgposy = 5;
    /**
     * mode and flags default to -1 rather than 0, so an untouched object can be told apart from
     * one explicitly set to 0.
     */
    private int mode = -1;
    private int flags = -1;

    public int getFiletype() {
        return filetype;
    }

    public void setFiletype(int filetype) {
        this.filetype = filetype;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public int getStreamindex() {
        return streamindex;
    }

    public void setStreamindex(int streamindex) {
        this.streamindex = streamindex;
    }

    public int getTextalpha() {
        return textalpha;
    }

    public void setTextalpha(int textalpha) {
        this.textalpha = textalpha;
    }

    public String getFontfile() {
        return fontfile;
    }

    public void setFontfile(String fontfile) {
        this.fontfile = fontfile;
    }

    public String getFontcolor() {
        return fontcolor;
    }

    public void setFontcolor(String fontcolor) {
        this.fontcolor = fontcolor;
    }

    public int getFontsize() {
        return fontsize;
    }

    public void setFontsize(int fontsize) {
        this.fontsize = fontsize;
    }

    /**
     * The accessors are named TextPosx and TextPosy while the fields are textposx and textposy.
     * JavaBeans tools that derive property names from accessors will therefore see textPosx, not
     * textposx.
     */
    public int getTextPosx() {
        return textposx;
    }

    public void setTextPosx(int textposx) {
        this.textposx = textposx;
    }

    public int getTextPosy() {
        return textposy;
    }

    public void setTextPosy(int textposy) {
        this.textposy = textposy;
    }

    public int getUseservertime() {
        return useservertime;
    }

    public void setUseservertime(int useservertime) {
        this.useservertime = useservertime;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getPicalpha() {
        return picalpha;
    }

    public void setPicalpha(int picalpha) {
        this.picalpha = picalpha;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public int getOverlayimgwidth() {
        return overlayimgwidth;
    }

    public void setOverlayimgwidth(int overlayimgwidth) {
        this.overlayimgwidth = overlayimgwidth;
    }

    public int getOverlayimgheight() {
        return overlayimgheight;
    }

    public void setOverlayimgheight(int overlayimgheight) {
        this.overlayimgheight = overlayimgheight;
    }

    public int getImgposx() {
        return imgposx;
    }

    public void setImgposx(int imgposx) {
        this.imgposx = imgposx;
    }

    public int getImgposy() {
        return imgposy;
    }

    public void setImgposy(int imgposy) {
        this.imgposy = imgposy;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }


    /**
     * Source retention with an empty body means this annotation checks nothing and is not applied
     * to filetype here. The two codes below are plain ints, and filetype starts at 0, which
     * matches neither.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BR_APM_FILE_TYPE {
    }

    public final static int BR_AI_APM_TYPE_PATH = 3;
    public final static int BR_AI_APM_TYPE_FILEID = 4;
}
