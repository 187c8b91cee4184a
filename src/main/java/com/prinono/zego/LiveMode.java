/*
 * Holds eight boolean flags that describe how a live room is shown, all false by default. A
 * LiveMode comes from the public no-argument constructor with fields set directly, from Builder,
 * or from the deprecated positional constructor.
 */
package com.prinono.zego;

public class LiveMode {

    public boolean special;
    public boolean proom;
    public boolean landscape;
    public boolean game;
    public boolean pking;
    public boolean clearMode;
    public boolean record;
    public boolean simpleUi;

    public LiveMode() {
    }

    /**
     * Copies the builder's values, so later changes to the builder do not affect a LiveMode that
     * was already built.
     */
    private LiveMode(Builder builder) {
        special   = builder.special;
        proom     = builder.proom;
        landscape    = builder.landscape;
        game      = builder.game;
        pking     = builder.pking;
        clearMode = builder.clearMode;
        record    = builder.record;
        simpleUi  = builder.simpleUi;
    }

    /**
     * The parameter order (landscape, game, pking, clearMode, record, proom, special, simpleUi)
     * differs from the field order, so callers must pass the arguments in this order.
     */
    @Deprecated
    public LiveMode(boolean isLandscape, boolean isGame, boolean isPKIng,
                    boolean isClearMode, boolean isRecord, boolean isProom, boolean isSpecial, boolean isSimpleUi) {
        this.landscape = isLandscape;
        this.game = isGame;
        this.pking = isPKIng;
        this.clearMode = isClearMode;
        this.record = isRecord;
        this.proom = isProom;
        this.special = isSpecial;
        this.simpleUi = isSimpleUi;
    }

    @Override
    public String toString() {
        return "LiveMode{" +
                "isSpecial=" + special +
                ", isProom=" + proom +
                ", isLandscape=" + landscape +
                ", isGame=" + game +
                ", isPKIng=" + pking +
                ", isClearMode=" + clearMode +
                ", isRecord=" + record +
                ", isSimpleUI=" + simpleUi +
                '}';
    }

    /**
     * Every flag starts false; each setter returns the builder so calls can be chained before
     * build.
     */
    public static class Builder {

        private boolean special = false;
        private boolean proom = false;
        private boolean landscape = false;
        private boolean game = false;
        private boolean pking = false;
        private boolean clearMode = false;
        private boolean record = false;
        private boolean simpleUi = false;

        public Builder setSpecial(boolean isSpecial) {
            this.special = isSpecial;
            return this;
        }

        public Builder setProom(boolean isProom) {
            this.proom = isProom;
            return this;
        }

        public Builder setLandscape(boolean isLandscape) {
            this.landscape = isLandscape;
            return this;
        }

        public Builder setGame(boolean isGame) {
            this.game = isGame;
            return this;
        }

        public Builder setPking(boolean isPKing) {
            this.pking = isPKing;
            return this;
        }

        public Builder setClearMode(boolean isClearMode) {
            this.clearMode = isClearMode;
            return this;
        }

        public Builder setRecord(boolean isRecord) {
            this.record = isRecord;
            return this;
        }

        public Builder setSimpleUi(boolean isSimpleUi) {
            this.simpleUi = isSimpleUi;
            return this;
        }

        public LiveMode build() {
            return new LiveMode(this);
        }
    }
}
