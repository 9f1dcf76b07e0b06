/*
 * The one callback every ApiTask reports to, told which task ended by the taskId given at
 * construction.
 */
package com.drabedex.android.songgroup1.task;

/**
 * Told on the main thread how a task ended: 1 success, 7 an I/O or network failure, anything else
 * a refusal from the server.
 */
public interface ResultCallback {
	void onResult(int taskId, int result);
}
