/*
 * Keeps info separate from list, so the user's own entry is read without searching the page; both
 * stay null until set.
 */
package com.syberen.werow.bean.home;

import java.util.List;

/**
 * 排名: info is the signed-in user's own entry, list the page of ranking rows.
 */
public class RankData {
    private RankInfo info;
    private List<RankList> list;

    public RankInfo getInfo() {
        return info;
    }

    public void setInfo(RankInfo info) {
        this.info = info;
    }

    public List<RankList> getList() {
        return list;
    }

    public void setList(List<RankList> list) {
        this.list = list;
    }
}
