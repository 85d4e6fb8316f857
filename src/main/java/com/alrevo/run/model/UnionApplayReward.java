/*
 * Serializable pair of the user's own prize list, which reuses the sign-up prize type, and a popup
 * text.
 */
package com.alrevo.run.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 联赛报名的奖品信息
 */
public class UnionApplayReward implements Serializable {
    public ArrayList<UnionApplayInfo.UnionApplayInfoReward> myPrizes = new ArrayList<>();
    public String popupInfo = "";
}
