/*
 * Holds one follower or followee entry and gives it a sort key for an alphabetical, index-bar
 * style list. The constructor stores the nickname, converts it once through PinyinUtil and caches
 * both the pinyin and a one-letter header. compareTo then uses those cached values: entries with a
 * letter header come first, ordered by pinyin, and "#" entries go last.
 */
package com.alrevo.run.model;

import android.text.TextUtils;

import com.alrevo.run.util.PinyinUtil;

public class FansBean implements Comparable<FansBean> {
    public boolean is_attent = false;
    public String nick_name = "";
    public int sex = 0;
    public int user_id;
    public String dsc = "";
    public String team_name = "";
    public int attent_id;
    public String avatar;
    public int id;
    /**
     * Cached pinyin of nick_name. It is refilled only while it is empty, so changing nick_name
     * later does not update it.
     */
    private String pinYin = "";
    /**
     * Cached index letter, "A" to "Z" or "#". Once it is set, it is never recomputed.
     */
    private String headerWord = "";

    public FansBean(String nickName) {
        this.nick_name = nickName;
        pinYin = PinyinUtil.toPinyin(this.nick_name);
        getHeaderWord();
    }

    public String getPinYin() {
        if (TextUtils.isEmpty(pinYin)) {
            pinYin = PinyinUtil.toPinyin(nick_name);
        }
        return pinYin;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getHeaderWord() {

        // Computes the header only on first use. If the pinyin is empty the header becomes "#";
        // otherwise it is the upper-cased first character. For example, pinyin "zhang" gives "Z"
        // and pinyin "3abc" gives "3", which the check below turns into "#".
        if (TextUtils.isEmpty(headerWord)) {
            if (TextUtils.isEmpty(getPinYin())) {
                headerWord = "#";
            } else {
                headerWord = getPinYin().substring(0, 1).toUpperCase();
            }
            // 正則表達式，判断首字母是否是英文字母
            if (!headerWord.matches("[A-Z]")) {
                headerWord = "#";
            }
        }

        return headerWord;
    }

    @Override
    public int compareTo(FansBean another) {

        // A "#" entry against a lettered one returns 1, so it sorts after. For example, "#" versus
        // "B" places "B" first.
        if (getHeaderWord().equals("#")
                && !another.getHeaderWord().equals("#")) {
            return 1;
        } else if (!getHeaderWord().equals("#")
                && another.getHeaderWord().equals("#")) {
            return -1;
        } else if (getHeaderWord().equals("☆")
                && !another.getHeaderWord().equals("☆")) {
            return -1;
        } else if (!getHeaderWord().equals("☆")
                && another.getHeaderWord().equals("☆")) {
            return 1;
        } else if (getHeaderWord().equals("☆")
                && another.getHeaderWord().equals("☆")) {
            return 1;
        } else {
            // Both entries share the same kind of header, so they are ordered by pinyin, ignoring
            // case.
            return getPinYin().compareToIgnoreCase(another.getPinYin());
        }
    }
}
