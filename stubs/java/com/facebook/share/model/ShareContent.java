// Stand-in for the Facebook SDK's ShareContent: what a share dialog shows, described in one line.
package com.facebook.share.model;

public abstract class ShareContent {
    public abstract String describe();
}
