/*
 * Event carrying one integer type code, fixed at construction.
 */
package com.alrevo.run.mine.model.event;

public class PublishResultEvent {
    public PublishResultEvent(int type){
        this.type = type;
    }
    private  int type;

    public int getType() {
        return type;
    }
}
