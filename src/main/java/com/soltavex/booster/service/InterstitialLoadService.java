/*
 * Bound service that gives clients a Messenger created in onCreate. Its handler matches no message
 * code and passes each message on to the default Handler handling.
 */
package com.soltavex.booster.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import app.device.Log2;

public class InterstitialLoadService extends Service {

    public Messenger messenger;
    
    public static class IncomingHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        Log2.infoWithTag("InterstitialLoadService", "InterstitialLoadService onCreate");
        // This runs on the main thread in onCreate, so the handler binds to the main looper;
        // onBind returns this Messenger's binder.
        this.messenger = new Messenger(new IncomingHandler());
    }
}
