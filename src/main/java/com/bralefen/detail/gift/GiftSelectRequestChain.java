/*
 * Passes a GiftSelectRequest along a list of processors, one chain link per index, each link
 * holding the request it was built with.
 */
package com.bralefen.detail.gift;

import java.util.List;

class GiftSelectRequestChain {
    final GiftSelectRequest request;
    private final int index;
    private final List<GiftSelectProcessor> giftSelectProcessorList;

    GiftSelectRequestChain(int index,List<GiftSelectProcessor> giftSelectProcessorList,GiftSelectRequest request){
        this.index = index;
        this.giftSelectProcessorList = giftSelectProcessorList;
        this.request = request;
    }

    /**
     * Wraps the new request in a link for the next index, then runs the processor at this index
     * with it; index must be below the list size, or List.get throws IndexOutOfBoundsException.
     */
    public void proceed(GiftSelectRequest request){
        GiftSelectRequestChain chain = new GiftSelectRequestChain(index+1,giftSelectProcessorList,request);
        GiftSelectProcessor processor = giftSelectProcessorList.get(index);
        processor.process(chain);
    }
}
