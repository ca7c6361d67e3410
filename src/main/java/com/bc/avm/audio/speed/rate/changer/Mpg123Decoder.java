/*
 * Wraps a native decoder named by a long handle: each constructor gets the handle from a native
 * call, and each accessor and read passes it to the matching native method.
 */
package com.bc.avm.audio.speed.rate.changer;

public class Mpg123Decoder extends Decoder
{
	/**
	 * Opaque value set once by a constructor and passed to every native call; dispose does not
	 * clear it.
	 */
	public final long handle;
	
	@Override
	public float getLength()
	{
		return getLength(handle);
	}
	
	@Override
	public int getChannels()
	{
		return getNumChannels(handle);
	}
	
	@Override
	public int getRate()
	{
		return getRate(handle);
	}
	
	public int getEncoding()
	{
		return getEncoding(handle);
	}
	
	public int getTimeFrame(int offset)
	{
		return getTimeFrame(handle, offset);
	}

	public Mpg123Decoder(String path)
	{
		handle = openFile(path);
	}
	
	public Mpg123Decoder(String path, long size)
	{
		// Gets the handle through getFileInfo with a size rather than openFile.
		handle = getFileInfo(path, size);
	}
	
	public long seek(long offset, int metric)
	{
		// The int metric is widened to the long parameter of the native seek.
		return seek(handle, offset, metric);
	}
	
	@Override
	public void dispose()
	{
		// Releases the native side; later calls still pass the same handle.
		closeFile(handle);
	}
	
	@Override
	public int skipSamples(int offset)
	{
		return skipSamples(handle, offset);
	}
	
	@Override
	public int readSamples(short[] array, int offset, int length)
	{
		// Reads up to length shorts into array starting at offset; readAllSamples takes a
		// non-positive return as end of data.
		return readSamples(handle, array, offset, length);
	}

	private native long openFile(String path);
	
	private native long getFileInfo(String path, long size);
	
	private native void closeFile(long handle);

	private native int getNumChannels(long handle);
	
	private native int getRate(long handle);
	
	private native int getEncoding(long handle);
	
	private native int getTimeFrame(long handle, int offset);
	
	private native float getLength(long handle);
	
	private native int skipSamples(long handle, int offset);
	
	private native long seek(long handle, long offset, long metric);
	
	private native int readSamples(long handle, short[] array, int offset, int length);
}
