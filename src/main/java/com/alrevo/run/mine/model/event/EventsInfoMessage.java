/*
 * Event carrying a single name string, fixed at construction.
 */
package com.alrevo.run.mine.model.event;

public class EventsInfoMessage {

    public  EventsInfoMessage(String name){
        this.name = name;
    }
    private String name;


    public String getName() {
        return name;
    }
}
