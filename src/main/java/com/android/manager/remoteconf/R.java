package com.android.manager.remoteconf;

public final class R {


    private R() {
    }
}
