package com.belritix.app.listeners;

import com.belritix.app.object.Item;

public interface IOptions {
    /**
     * Passes the chosen item and the chosen option type.
     */
    void onOptionClick(Item item, int type);
}
