/*
 * Serializable model pairing an apply_for string with a CardMessage list, both starting empty.
 */
package com.alrevo.run.mine.model.http;

import java.io.Serializable;
import java.util.ArrayList;

public class CardInfo implements Serializable {
   public String apply_for =  "";
    public ArrayList<CardMessage> mycard = new ArrayList<>();

}
