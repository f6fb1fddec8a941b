/*
 * Plain mutable holder that a screen fills in and passes on; it has no behaviour.
 */
package com.jalrolix.common.global;

/**
 * A screen event handed to a controller: the action code, the screen that sent it and its data.
 */
public class ActionEvent {
	public int action;
	public Object sender;
	public Object viewData;
}
