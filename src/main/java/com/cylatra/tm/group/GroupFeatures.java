/*
 * Pairs a group name with its term vector. The vector is held by reference, so later changes by
 * the caller show through getGroupTerm.
 */
package com.cylatra.tm.group;

import com.cylatra.tm.document.Term;

import java.util.Vector;

public class GroupFeatures {
	private String GroupName;
	private Vector<Term> groupTerm;
	public GroupFeatures(String groupName, Vector<Term> term)
	{
		this.GroupName = groupName;
		this.groupTerm = term;
	}
	public String getGroupName()
	{
		return GroupName;
	}
	public Vector<Term> getGroupTerm()
	{
		return groupTerm;
	}
}
