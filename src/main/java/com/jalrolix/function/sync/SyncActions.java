package com.jalrolix.function.sync;

/**
 * Which actions are sync-logged: their statement list is stored in the sync log and sent by
 * TransactionProcessManager (or, for a direct post, stored with the server's answer), instead of
 * only being sent once.
 */
public class SyncActions {

	/**
	 * The writes that mirror a local change to the server: customers and positions (55, 62, 82,
	 * 122), customer history (96, 104, 209), feedback (102, 199, 205, 207), sale orders (83, 112,
	 * 151, 170, 201), action logs (63, 136, 193, 204) and debts (189). Login, the server date,
	 * uploads and the resends of stored logs are not logged.
	 */
	public static boolean isLoggedAction(int action) {
		switch (action) {
		case 55:
		case 62:
		case 63:
		case 82:
		case 83:
		case 96:
		case 102:
		case 104:
		case 112:
		case 122:
		case 136:
		case 151:
		case 170:
		case 189:
		case 193:
		case 199:
		case 201:
		case 204:
		case 205:
		case 207:
		case 209:
			return true;
		default:
			return false;
		}
	}
}
