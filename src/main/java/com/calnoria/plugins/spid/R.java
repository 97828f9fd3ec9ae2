package com.calnoria.plugins.spid;

public final class R {
    public static final class drawable {
        public static final int icon_spid_subscriptionpage = 2130837623;
    }
}
