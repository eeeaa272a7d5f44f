package com.lannevel.box.base.baseloader;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a list screen shows, in order. Loaders that fetch pages (DataLoader) fill it; adapters
 * read it through getItems and getItem.
 */
public class ListLoader<T> {

    protected final List<T> items = new ArrayList<>();

    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }
}
