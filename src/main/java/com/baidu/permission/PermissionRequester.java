/*
 * A BaseTask bound to a Context whose audio-permission request gathers three permission names
 * (record audio, network state and internet) together with an empty list meant for those still to
 * be applied.
 */
package com.baidu.permission;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

final class PermissionRequester extends BaseTask {
    private Context context;

    public PermissionRequester(Context context) {
        this.context = context;
    }


    @Override
    final public void requestAudioPermissions() {
        String[] permissions = {
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.INTERNET
        };

        List<String> toApplyList = new ArrayList<String>();
    }
}
