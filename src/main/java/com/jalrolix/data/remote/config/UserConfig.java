/*
 * Static fields shared by the whole process; each stays null until something assigns it.
 */
package com.jalrolix.data.remote.config;

/**
 * The signed-in user's credentials, held for the process's life.
 */
public class UserConfig {
	public static String user;
	public static String password;
	public static String token;
}
