/*
 * Abstract source of 16-bit PCM samples; readAllSamples pulls readSamples in 5120-short chunks
 * into one array sized from length, rate and channels, growing or trimming it to the count read.
 */
package com.bc.avm.audio.speed.rate.changer;

public abstract class Decoder
{
	public abstract float getLength();
	public abstract int getChannels();
	public abstract int getRate();
	public abstract int skipSamples(int offset);
	public abstract int readSamples(short[] array, int offset, int length);
	public abstract void dispose();
	
	public short[] readAllSamples()
	{
		// Estimated total shorts: for example, 2.0 seconds at 44100 Hz in stereo gives 176400.
		int capacity = (int)Math.ceil(getLength() * getRate() * getChannels());
		
		short[] array = new short[capacity];
		short[] buffer = new short[5120];
		
		int offset = 0;
		
		// Reading stops on the first return of zero or less.
		for (int readed; (readed = readSamples(buffer, 0, buffer.length)) > 0; )
		{
			int length = offset + readed;
			
			// grow the result to fit the samples just read
			if (length >= array.length)
			{
				short[] grown = new short[length];
				
				System.arraycopy(array, 0, grown, 0, offset);
				
				array = grown;
			}
			
			System.arraycopy(buffer, 0, array, offset, readed);
			
			offset = length;
		}
		
		// Trims when the estimate was larger than what was read.
		if (array.length != offset)
		{
			buffer = new short[offset];
			
			System.arraycopy(array, 0, buffer, 0, offset);
			
			array = buffer;
		}
		
		return array;
	}
}
