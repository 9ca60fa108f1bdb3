/*
 * Writes a mono 16-bit WAV file: the constructor opens the file for reading and writing and
 * reserves 44 zero bytes, a() seeks back and fills the header from the current file length, and
 * b() closes the file. a() must run after all samples are appended and before b(); a null file
 * opens nothing.
 */
package com.iflytek.cloud.a;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class f{

	private RandomAccessFile a;
	private short b;
	private int c;
	private short d;
	public f( final File outFile, final int sampleRate ) throws IOException
	{
		if ( null != outFile )
		{
			a = new RandomAccessFile( outFile, "rw" );
			if ( null != a )
			{
				this.b = 1;
				this.c = sampleRate;
				this.d = 16;
				byte header[] = new byte[44];
				a.write(header);
			}
		}
	}

	private void a(int value) throws IOException
	{
		// Little-endian byte order, as the WAV header needs.
		a.write((value >> 0) & 0xFF);
		a.write((value >> 8) & 0xFF);
		a.write((value >> 16) & 0xFF);
		a.write((value >> 24) & 0xFF);
	}
		
	private void a(String value) throws IOException
	{
		int len = value.length();
		for (int i=0; i<len; i++)
		{
			a.write(value.charAt(i));
		}
	}
		
	private void a(short value) throws IOException
	{
		a.write((value >> 0) & 0xFF);
		a.write((value >> 8) & 0xFF);
	}
		
	private int c() throws IOException
	{
		return (int)(a.length() - 44);
	}
		

	public void a() throws IOException
	{
		a.seek(0);
		a("RIFF");
		// The RIFF size is 36 plus the data length: 44 header bytes and 1000 data bytes give 1036.
		a(36 + c());
		a("WAVE");
		a("fmt ");
		a(16);
		a((short)1);
		a(b);
		a(c);
		// Byte rate: one channel at 16000 Hz with 16 bits gives 32000 bytes per second; the block
		// align below comes to 2.
		a(b * c * d / 8);
		a((short)(b * d / 8));
		a(d);
		a("data");
		a(c());
	}
	
	public void b() throws IOException
	{
		if ( null != a )
		{
			a.close();
			a = null;
		}
	}
}
