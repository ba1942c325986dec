package com.brasarex.library.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The "tasks" list the core answers to a tasks request.
 */
public class TasksList extends BrasaRexObject {

    private List<Task> tasks = new ArrayList<>();

    /**
     * Finishes every task as parseTask does for a single one.
     */
    public void parseTasksListPostProcess() {
        if (tasks == null) {
            tasks = new ArrayList<>();
        }
        for (Task task : tasks) {
            task.parseTaskPostProcess();
        }
    }

    public List<Task> getTasks() {
        return tasks;
    }
}
