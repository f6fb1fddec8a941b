package com.jalrolix.maps;

/**
 * Common base of the option objects handed to the map (marker options and the like).
 */
public class MapOptions {
}
