/*
 * Holds a route choice for a filter; it has no fields.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;

/**
 * The route chosen in a photo filter (FilterState). No caller reads its fields yet.
 */
public class RouteInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
