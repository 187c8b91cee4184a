/*
 * Event that PkCompetitionUtils.postPlayerChosenEvent posts on the event bus, with type set to
 * TYPE_CHOSEN.
 */
package com.bralefen.pk.competition.event;

public class PKPlayerChosenEvent {
    public static final int TYPE_CHOSEN = 1;

    public int type;

}
