package com.bralefen.bar.bean.game;

/**
 * Posted on the event bus between the bar game page and the bar room. type: 1 the game opened,
 * 2 the game closed (the no-argument form, posted as the game page finishes), 3 close the game
 * page, 4 the player quit the game, 5 close the room.
 */
public class GameEvent {
    public int type;

    public GameEvent() {
        this(2);
    }

    public GameEvent(int type) {
        this.type = type;
    }
}
