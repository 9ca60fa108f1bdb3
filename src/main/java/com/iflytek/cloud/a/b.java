/*
 * Four-method interface; overloads of a take an h, nothing, or a byte slice.
 */
package com.iflytek.cloud.a;

import com.iflytek.cloud.h;

public interface b {
	public void a(final h audioparams);
	public void a();
	public void a(final byte[] data, final int offset, final int length);
	public void b();
}
