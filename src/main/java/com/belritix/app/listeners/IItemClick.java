package com.belritix.app.listeners;

public interface IItemClick {

    /**
     * Reports a click: the content type the click belongs to and the clicked position in it.
     */
    void onItemClick(int contentType, int position);
}
