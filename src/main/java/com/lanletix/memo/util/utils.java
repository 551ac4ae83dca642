/*
 * Removes duplicates from a raw list while keeping first-seen order, using a HashSet to detect
 * repeats and a new list for the result.
 */
package com.lanletix.memo.util;

import com.lanletix.memo.modle.entity.NotifyMessageBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 工具类
 */

public class utils {

    public static List removeDuplicateWithOrder(List list) {
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            // Every element is cast to NotifyMessageBean.Interaction, so any other element type
            // throws ClassCastException; duplicates are judged by that class's equals and
            // hashCode.
            NotifyMessageBean.Interaction item = (NotifyMessageBean.Interaction)
                    iter.next();
            // set.add returns false for an element already seen, so [a, b, a] yields [a, b].
            if (set.add(item)) {
                newList.add(item);
            }
        }
        return newList;
    }
}
