/*
 * Orders contacts for a letter-grouped list: "#" entries before all others, "@" entries after all
 * others, and the rest by their name spell string.
 */
package com.cysavan.publiclib.entity.im;

import com.miriren.common.entity.proto.EntityOuterClass;

import java.util.Comparator;

public class PinyinComparator implements Comparator<EntityOuterClass.Entity.ContactInfo> {

    private static final String CHARACTER1 = "@";
    private static final String CHARACTER2 = "#";

    @Override
    public int compare(EntityOuterClass.Entity.ContactInfo o1, EntityOuterClass.Entity.ContactInfo o2) {

        // A null letter on either side counts as equal.
        if (o1.getLetter() ==null || o2.getLetter() == null){
            return 0;
        }

        // 比较两个用户的第一个字母是否是"@"/"#"
        boolean sameLetter = o1.getLetter().equals(o2.getLetter());
        // Example: o1 "@" against o2 "A" returns 1, so o1 sorts after; o1 "A" against o2 "#" also
        // returns 1, putting "#" first.
        if (!sameLetter && (CHARACTER1.equals(o1.getLetter()) || CHARACTER2.equals(o2.getLetter()))) {
            return 1;
        } else if (!sameLetter && (CHARACTER2.equals(o1.getLetter()) || CHARACTER1.equals(o2.getLetter()))) {
            return -1;
        } else {
            // 获取两个用户的拼音字母
            if (o1.getNameSpell() == null || o2.getNameSpell() == null){
                return 0;
            }
            // Reached when the letters match or neither is special; String.compareTo compares char
            // codes, so it is case-sensitive.
            return o1.getNameSpell().compareTo(o2.getNameSpell());
        }
    }
}
