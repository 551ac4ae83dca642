/*
 * Wraps a FollowerBean in an IndexEntity subclass so follower data can be used where the indexable
 * list library expects its entity type; the wrapped bean stays null until set.
 */
package com.lanletix.memo.modle;

import com.lanletix.memo.modle.entity.FollowerBean;

import me.yokeyword.indexablelistview.IndexEntity;

public class IndexFollowerBean extends IndexEntity {

    private FollowerBean followerBean;

    public FollowerBean getFollowerBean() {
        return followerBean;
    }

    public void setFollowerBean(FollowerBean followerBean) {
        this.followerBean = followerBean;
    }

}
