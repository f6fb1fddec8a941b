/*
 * Tells the sync code whether an action number belongs to the fixed set whose statement lists are
 * kept in the sync log. It holds no state: logging a new action means adding a case to the switch.
 */
package com.jalrolix.function.sync;

/**
 * Which actions are sync-logged: their statement list is stored in the sync log and sent by
 * TransactionProcessManager (or, for a direct post, stored with the server's answer), instead of
 * only being sent once.
 */
public class SyncActions {

	/**
	 * The writes that mirror a local change to the server, as the dispatchers route them: action
	 * logs (44, 62, 193, 218), customers, their history and positions (100, 103, 104, 215),
	 * feedback (89, 102, 205, 214) and sale orders (112, 151, 217). Login, the server date, uploads
	 * and the resends of stored logs are not logged.
	 */
	public static boolean isLoggedAction(int action) {
		switch (action) {
		case 44:
		case 62:
		case 89:
		case 100:
		case 102:
		case 103:
		case 104:
		case 112:
		case 151:
		case 193:
		case 205:
		case 214:
		case 215:
		case 217:
		case 218:
			return true;
		// Every other number, known or not, is treated as not logged.
		default:
			return false;
		}
	}
}
