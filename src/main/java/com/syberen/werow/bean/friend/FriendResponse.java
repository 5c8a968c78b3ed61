/*
 * Carries the friend list under data. It may be null, which FriendFragment.sortFriends turns into
 * an empty list.
 */
package com.syberen.werow.bean.friend;

import com.syberen.werow.bean.BaseResponse;

import java.util.List;

/**
 * 我的好友: the user's friends, one SortModel each.
 */
public class FriendResponse extends BaseResponse {
    private List<SortModel> data;

    public List<SortModel> getData() {
        return data;
    }

    public void setData(List<SortModel> data) {
        this.data = data;
    }
}
