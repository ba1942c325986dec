package com.brasarex.library.utils;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the expandable family lists: rows added or removed by expanding or collapsing
 * a group slide and fade as usual, while a row that only changes (its group arrow) is redrawn in
 * place instead of cross-fading.
 */
public class BaseItemAnimator extends DefaultItemAnimator {

    public BaseItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
