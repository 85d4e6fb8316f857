/*
 * Event holding the list of image strings given to its constructor, with no setter.
 */
package com.alrevo.run.mine.model.event;

import java.util.ArrayList;

public class DeleteImageEvent {

    private ArrayList<String> images;
    public  DeleteImageEvent(ArrayList<String> images){
        this.images = images;

    }
    public ArrayList<String> getImages() {
        return images;
    }
}
