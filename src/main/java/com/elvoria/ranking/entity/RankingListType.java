package com.elvoria.ranking.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 排行榜类型 (pref "ranklist_type"): tab title, type name sent to the server, and sub-rankings.
 */
public class RankingListType implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String name;
    private List<RankingListType> subrank;

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public List<RankingListType> getSubrank() {
        return subrank;
    }
}
