/*
 * Holds a MemoryFile that its finalizer closes and drops; any exception is handed to k.a.
 */
package com.iflytek.cloud.a;

import android.os.MemoryFile;

import com.iflytek.cloud.thirdparty.k;

public final class d{
	
	private MemoryFile a;

	@Override
	protected void finalize() throws Throwable{
		k.a("deleteFile");
		try {
			if ( null != a )
			{
				a.close();
				a = null;
			}
		} catch (Exception e) {
			// The exception is caught so that super.finalize still runs.
			k.a(e);
		}
		super.finalize();
	}
}
