package com.bc.avm.facebook;

/**
 * Thrown when there are errors during dialog processing.
 * 
 */
public class DialogError extends Throwable
{
	
	private static final long	serialVersionUID	= 1L;
	
	private int					mErrorCode;                           // Error code during dialog processing
	private String				mFailingUrl;                          // Url that error occurred on
	
	/**
	 * errorCode and failingUrl are stored unchecked and may be zero or null.
	 */
	public DialogError(String message, int errorCode, String failingUrl)
	{
		super(message);
		mErrorCode = errorCode;
		mFailingUrl = failingUrl;
	}
	
	/**
	 * Return the error code.
	 * 
	 * @return Dialog error code.
	 */
	int getErrorCode()
	{
		return mErrorCode;
	}
	
	/**
	 * Return the failing Url.
	 * 
	 * @return Failing URL.
	 */
	String getFailingUrl()
	{
		return mFailingUrl;
	}
}
