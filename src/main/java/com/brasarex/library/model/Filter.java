/*
 * Serializable filter that copies itself using a Context and renders itself as JSON.
 */
package com.brasarex.library.model;

import android.content.Context;

import java.io.Serializable;

public interface Filter extends Serializable {
    Filter copy(Context context);
    String toJsonString();
}
