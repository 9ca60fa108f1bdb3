/*
 * Bridges SlotControl to the EventManager interface: send passes a named event and its parameters
 * to SlotControl, and each reply it reports is passed on to every registered EventListener on the
 * main thread. The listener list is shared between registration and that callback.
 */
package com.baidu.speech.asr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;

import java.util.ArrayList;

public class EventManagerSlot implements EventManager {
    
    private Context mContext;
    
    private SlotControl mSlotControl;
    
    ArrayList listeners = new ArrayList();
    
    Handler mHandler = new Handler(Looper.getMainLooper());
    
    public EventManagerSlot(Context context) {
            
        mContext = context;
        
        try {
            // If construction throws, the error is only printed and mSlotControl stays null, so
            // every later send is dropped.
            mSlotControl = new SlotControl(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    @Override
    public void send(String name, String params, byte[] data, int offset,
            int length) {
        
        if (!TextUtils.isEmpty(name)) {
           
            if (mSlotControl != null) {
                
                // A new callback is set on each send, before postEvent, so replies to this event
                // reach the current listeners.
                mSlotControl.setListener(new SlotControl.Listener() {
                    
                    @Override
                    public void onReceive(String name, String bean) {
                        
                        // The size is read once, so a listener added during the loop is not
                        // notified.
                        final int iSize = listeners.size();
                        
                        for (int i=0; i<iSize; i++) {
                            
                            final EventListener event;
                            
                            event = (EventListener) listeners.get(i);
                            
                            // Posting through the main-looper Handler runs onEvent on the UI
                            // thread, whatever thread SlotControl calls back on.
                            mHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    event.onEvent(name, bean, null, 0, 0);
                                }
                            });
                        }
                    }
                    
                });
                
                mSlotControl.postEvent(name, params);
            }
            
        }
        
    }

    @Override
    public void registerListener(EventListener listener) {
        if (null != listener) {
            listeners.add(listener);
        }
    }

    @Override
    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

}
