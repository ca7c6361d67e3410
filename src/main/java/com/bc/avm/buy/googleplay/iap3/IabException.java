package com.bc.avm.buy.googleplay.iap3;

/** Thrown by IabHelper.queryInventory when the billing service cannot be queried. */
public class IabException extends Exception {
	private static final long serialVersionUID = 1L;

	public IabException(int response, String message) {
		super(new IabResult(response, message).toString());
	}

	public IabException(int response, String message, Exception cause) {
		super(new IabResult(response, message).toString(), cause);
	}
}
