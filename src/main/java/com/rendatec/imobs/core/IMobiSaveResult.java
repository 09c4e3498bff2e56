package com.rendatec.imobs.core;

import java.util.Date;

/**
 * Server answer to a queued save, upload or log push. The JSON keys are the field names:
 * {"Success":true,"Delay":0,"Date":"yyyy-MM-dd HH:mm:ss"}. Delay is the number of
 * seconds the queue should wait before the next pass (0 = no change); Date is the server time.
 */
public class IMobiSaveResult {

	private boolean Success;
	private int Delay;
	private Date Date;

	public boolean isSuccess() {
		return Success;
	}

	public int getDelay() {
		return Delay;
	}

	public Date getDate() {
		return Date;
	}
}
