// Stand-in for the Mob ad SDK (obfuscated names as the app calls them): the SDK set-up settings, made
// by the a_3 builder (app key, user id and two switches).
package com.mob.adsdk;

public class a_2 {
    public final String appKey, userId;
    public final boolean flag1, flag2;

    private a_2(a_3 b) {
        appKey = b.appKey;
        userId = b.userId;
        flag1 = b.flag1;
        flag2 = b.flag2;
    }

    public static class a_3 {
        private String appKey, userId;
        private boolean flag1, flag2;

        public a_3 a(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public a_3 b(String userId) {
            this.userId = userId;
            return this;
        }

        public a_3 a(boolean value) {
            flag1 = value;
            return this;
        }

        public a_3 b(boolean value) {
            flag2 = value;
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }
}
