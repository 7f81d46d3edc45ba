/*
 * Immutable event carrying a search keyword, used to switch to the find-service page with it.
 */
package com.ralvador.app.pairing.newest.event;

/**
 * 搜索：带着关键字切到找服务页
 */
public class SearchEvent {

    private final String keyword;

    public SearchEvent(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
