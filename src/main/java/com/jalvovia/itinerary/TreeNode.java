/*
 * Node of a binary tree holding a value, a parent link, two children that start null and a byte
 * color.
 */
package com.jalvovia.itinerary;

public class TreeNode {

	public Object value;	// item in the node

	public TreeNode parent;
	public TreeNode left = null;
	public TreeNode right = null;
	public byte color;
	
	public TreeNode (Object value, TreeNode parent) {
		this.parent = parent;
		this.value = value;	
	}
	
}
