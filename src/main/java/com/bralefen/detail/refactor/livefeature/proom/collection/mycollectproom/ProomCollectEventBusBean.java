/*
 * Event payload that tells whether a room became collected or uncollected.
 */
package com.bralefen.detail.refactor.livefeature.proom.collection.mycollectproom;

public class ProomCollectEventBusBean {
    public ProomCollectEventBusBean(boolean item){
        collect=item;
    }
    public boolean collect = false;
}
