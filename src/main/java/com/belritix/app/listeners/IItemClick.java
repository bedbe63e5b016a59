package com.belritix.app.listeners;

public interface IItemClick {

    /**
     * Reports a clicked position together with an int identifying the list.
     */
    void onItemClick(int position, int list);
}
