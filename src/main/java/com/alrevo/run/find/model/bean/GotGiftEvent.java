/*
 * Event object that carries one flag telling whether a gift was obtained; the constructor sets it
 * and the setter can change it later.
 */
package com.alrevo.run.find.model.bean;

public class GotGiftEvent {
    private boolean mIsGotGift;

    public boolean isGotGift() {
        return mIsGotGift;
    }

    public void setGotGift(boolean gotGift) {
        mIsGotGift = gotGift;
    }

    public GotGiftEvent(boolean isGotGift) {

        mIsGotGift = isGotGift;
    }
}
