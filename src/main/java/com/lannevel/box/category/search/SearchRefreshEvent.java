package com.lannevel.box.category.search;

/** Posted on EventBus when a like or follow in the search-result player changes what search shows. */
public class SearchRefreshEvent {

    public static final int TYPE_REFRESH = 0;

    public int type;

    public SearchRefreshEvent(int type) {
        this.type = type;
    }
}
