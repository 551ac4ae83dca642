/*
 * Callback that receives six counts, one per badge type, for refreshing badges.
 */
package com.lanletix.memo.view;

/**
 * 刷新角标
 */

public interface IRefreshBadge {

    void onRefreshBadge(int interaction, int like, int share, int comment, int appreciate, int noUpdate);
}
