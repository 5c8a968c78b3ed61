/*
 * Nests the rows one level down, data and then list, so a reader must check both for null before
 * iterating.
 */
package com.syberen.werow.bean.friend;

import com.syberen.werow.bean.BaseResponse;

import java.util.List;

/**
 * 搜索好友: one page of users whose name or phone holds the key.
 */
public class SearchResponse extends BaseResponse {
    /**
     * Stays null until set, independently of the list inside it.
     */
    private SearchData data;

    public SearchData getData() {
        return data;
    }

    public void setData(SearchData data) {
        this.data = data;
    }

    /**
     * The reply's data object; list is null when the reply has none.
     */
    public static class SearchData {
        private List<SearchList> list;

        public List<SearchList> getList() {
            return list;
        }

        public void setList(List<SearchList> list) {
            this.list = list;
        }
    }
}
