/*
 * Callback delivering a list of TaskList entries to the listener.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.TaskList;

import java.util.List;

public interface OnTaskClusterData {
    void taskListData(List<TaskList> taskLists);
}
