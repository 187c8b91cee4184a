/*
 * Records display-mode flags (landscape, PK, TV, game, simple, shrink) through chainable setters
 * and exposes a current State drawn from a fixed enum. The setters only store flags. currentState
 * is set once to DEFAULT_STATE in the constructor, nothing in this class changes it afterwards,
 * and resetState does nothing.
 */
package com.prinono.zego;

public class StateMachine {
    public static final State DEFAULT_STATE = State.LivePortPortState;

    private boolean landscape;//是否横屏
    private boolean pkMode;//是否PK模式
    private boolean tvMode;//是否电视直播模式
    private boolean gameMode;//是否游戏模式
    private boolean simpleMode;//是否简约模式
    private boolean shrink;

    private State currentState;
   private StateListener stateListener;

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public boolean isShrink() {
        return shrink;
    }

    /**
     * Each setter returns this, so calls chain, e.g. new
     * StateMachine().setLandscape(true).setPkMode(true).
     */
    public StateMachine setShrink(boolean shrink) {
        this.shrink = shrink;
        return this;
    }

    public interface StateListener {
        void onStateChanged();
    }

    public StateMachine setLandscape(boolean landscape) {
        this.landscape = landscape;
        return this;
    }

    public StateMachine setPkMode(boolean pkMode) {
        this.pkMode = pkMode;
        return this;
    }

    public StateMachine setTvMode(boolean tvMode) {
        this.tvMode = tvMode;
        return this;
    }

    public StateMachine setGameMode(boolean gameMode) {
        this.gameMode = gameMode;
        return this;
    }

    public StateMachine setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
        return this;
    }


    public StateMachine() {
        landscape = false;
        pkMode = false;
        tvMode = false;
        gameMode = false;
        simpleMode = false;
        shrink = false;
        //init
        currentState = DEFAULT_STATE;
        stateListener = null;
    }


    public State getCurrentState() {
        return currentState;
    }


    /**
     * True only when every bit of flags is set in value. With value 6 (binary 110), flags 2 gives
     * 6&2=2, which is true, while flags 3 gives 6&3=2, which is false. Flags 0 always yields true.
     */
    public static boolean hasFlags(int value, int flags) {
        return (value & flags) == flags;
    }

    public void resetState() {

    }

    /**
     * Each constant carries a message string that only toString uses.
     */
    public enum State {
        FROM_LIVE_FRAGMENT("LIVE_FRAGMENT"),
        LiveLandPortState("LiveLandPortState"),
        LiveLandLandState("LiveLandLandState"),
        LivePortPortState("LivePortPortState"),
        GamePortPortState("GamePortPortState"),
        GameLandPortState("GameLandPortState"),
        GameLandLandState("GameLandLandState"),
        GamePortShrinkState("GamePortShrinkState"),
        LiveLandPortPKState("LiveLandPortPKState"),
        LiveLandLandPKState("LiveLandLandPKState"),
        LivePortPortPKState("LivePortPortPKState"),
        LivePortPortTVState("LivePortPortTVState"),
        LivePortSimpleState("LivePortSimpleState");

        private String message;

        State(String message) {
            this.message = message;
        }

        /**
         * Prints as State{mMessage='...'} with the message, which can differ from name():
         * FROM_LIVE_FRAGMENT prints LIVE_FRAGMENT.
         */
        @Override
        public String toString() {
            return "State{" +
                    "mMessage='" + message + '\'' +
                    '}';
        }
    }
}
