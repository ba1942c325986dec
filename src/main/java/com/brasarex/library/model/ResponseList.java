/*
 * A serialisable ArrayList of Response objects with no behaviour of its own.
 */
package com.brasarex.library.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponseList extends ArrayList<Response> implements Serializable {
}
