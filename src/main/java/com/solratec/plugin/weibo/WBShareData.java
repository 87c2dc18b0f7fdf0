/*
 * Has three setters and no getters, and each setter stores the reference it is given, so later
 * changes to the passed list show up here.
 */
package com.solratec.plugin.weibo;

import android.net.Uri;

import java.util.ArrayList;

/**
 * What the game shares to Weibo: text, a video, or a list of images.
 */
public class WBShareData {

    private String text;
    private Uri videoUri;
    private ArrayList<Uri> pathList;

    public void setText(String text) {
        this.text = text;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    public void setPathList(ArrayList<Uri> pathList) {
        this.pathList = pathList;
    }
}
