/*
 * Holds a volatile state code and fade-out settings; b moves the state to 4, first resetting the
 * volume to 0 with a step of -0.1 and raising the fading flag when fade-out is enabled and the
 * state is not already 4.
 */
package com.iflytek.cloud.a;

import com.iflytek.cloud.thirdparty.k;

public final class e{
	
	/** 是否启用淡出 */
	private boolean f;
	/** 同步锁 */
	private Object b;
	/** 是否正在淡出 */
	private boolean e;
	/** 当前音量 */
	private float c;
	/** 音量变化步长 */
	private float d;
	/** 当前状态 */
	private volatile int a;
	
	/**
	 * @return 获取当前状态
	 */
	public int a()
	{
		return a;
	}

	/**
	 * stop
	 */
	public void b() {
		if( 4 != a )
		{
			k.a( "stop start fade out" );
		    if( f )
		    {
                synchronized ( b )
	            {
			        k.a( "start fade out" );
		            e = true;
		            c = 0f;
		            d = -0.1f;
	            }
		    }
		}
		synchronized ( b )
        {
		    // This is written even when the state is already 4, so repeated calls only rewrite it.
		    a = 4;
        }
	}
}
