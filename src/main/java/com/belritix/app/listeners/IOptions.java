package com.belritix.app.listeners;

import com.belritix.app.object.Item;

public interface IOptions {
    /**
     * Passes the chosen item and its position in the list.
     */
    void onOptionClick(Item item, int pos);
}
