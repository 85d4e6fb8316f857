/*
 * Event carrying one invitation-success flag, set in the constructor and changeable through the
 * setter.
 */
package com.alrevo.run.mine.model.event;

public class InviteUnionSuccessEvent {

    private boolean isInviteSuccess;

    public InviteUnionSuccessEvent(boolean isSuccess) {
        isInviteSuccess = isSuccess;
    }

    public boolean isInviteSuccess() {
        return isInviteSuccess;
    }

    public void setInviteSuccess(boolean inviteSuccess) {
        isInviteSuccess = inviteSuccess;
    }
}
