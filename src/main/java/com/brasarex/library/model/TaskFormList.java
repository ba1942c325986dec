/*
 * A serializable ArrayList of TaskForm that adds no members of its own.
 */
package com.brasarex.library.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskFormList extends ArrayList<TaskForm> implements Serializable {
}
