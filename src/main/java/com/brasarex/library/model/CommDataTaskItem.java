/*
 * Carries three visit counts for one group, read from the JSON names n_visited, n_unvisited and
 * n_visits, and each count stays 0 when its member is absent.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommDataTaskItem implements Serializable {
	@SerializedName("n_visited")
	private int visited;

	@SerializedName("n_unvisited")
	private int unvisited;

	@SerializedName("n_visits")
	private int visits;

	public int getVisited() {
		return visited;
	}

	public void setVisited(int visited) {
		this.visited = visited;
	}

	public int getUnvisited() {
		return unvisited;
	}

	public void setUnvisited(int unvisited) {
		this.unvisited = unvisited;
	}

	public int getVisits() {
		return visits;
	}

	public void setVisits(int visits) {
		this.visits = visits;
	}
}
