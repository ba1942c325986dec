/*
 * Stand-in for the AndroidSwipeLayout library's SimpleSwipeListener (com.daimajia.swipe), written
 * for this project from its callers: what a SwipeLayout tells when its row opens.
 */
package com.daimajia.swipe;

public class SimpleSwipeListener {

    public void onOpen(SwipeLayout layout) {
    }
}
