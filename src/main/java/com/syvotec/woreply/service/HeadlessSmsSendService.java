package com.syvotec.woreply.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HeadlessSmsSendService extends Service {
    public HeadlessSmsSendService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; any bind attempt throws to the caller.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
