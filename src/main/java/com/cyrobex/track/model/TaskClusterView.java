/*
 * Adapts a TaskList to the ClusterItem interface of the Android maps utility library by exposing
 * the task's place as a fixed LatLng.
 */
package com.cyrobex.track.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class TaskClusterView implements ClusterItem {

    private LatLng position;
    private TaskList taskList;

    public TaskClusterView(TaskList task) {
        this.taskList = task;
        // The position is computed once, here, from task.getPlace(), so later changes to the place
        // do not move it; a null task or place throws NullPointerException.
        position = new LatLng(task.getPlace().getLat(), task.getPlace().getLng());
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    public TaskList getTaskList() {
        return taskList;
    }
}
