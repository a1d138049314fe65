/*
 * A plain bean holding a task ID and a list of T1QueryfromJson entries, read and set through
 * getters and setters.
 */
package com.cylatra.tm;

import java.util.List;

public class T1QueryListfromJson {
	private List<T1QueryfromJson> querylist;

	public List<T1QueryfromJson> getQuerylist() {
		return querylist;
	}

	public void setQuerylist(List<T1QueryfromJson> querylist) {
		this.querylist = querylist;
	}

	private String TaskID;

	public String getTaskID() {
		return TaskID;
	}

	public void setTaskID(String taskID) {
		TaskID = taskID;
	}

}
