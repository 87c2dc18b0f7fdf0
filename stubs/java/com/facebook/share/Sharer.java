// Stand-in for the Facebook SDK's Sharer: the result type of a share.
package com.facebook.share;

public interface Sharer {
    /**
     * Empty here; in the Facebook SDK, Sharer.Result gives the post id.
     */
    class Result {
    }
}
