package com.mitebex.den.denschulstart.classes;

import android.content.Context;

public class Connected {

    /**
     * True when a failed call needs no "connect and try again" dialog: a helper set to init runs
     * quietly while the network is up.
     */
    public static boolean checkConnected(Context context, boolean init) {
        return init && Utils.checkNetworkConnection(context);
    }
}
