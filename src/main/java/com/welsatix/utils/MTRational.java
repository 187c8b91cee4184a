package com.welsatix.utils;

/** A fraction, such as a frame rate (num/den frames a second) or an aspect ratio. */
public class MTRational implements Cloneable {
    public int num;
    public int den;

    public MTRational(int num, int den) {
        this.num = num;
        this.den = den;
    }

    @Override
    public MTRational clone() {
        return new MTRational(num, den);
    }

    /** Equal when the fractions are: 30/1 equals 60/2. */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MTRational)) {
            return false;
        }
        MTRational other = (MTRational) obj;
        return (long) num * other.den == (long) other.num * den;
    }

    @Override
    public int hashCode() {
        // A zero numerator hashes as 0 too: 0/5 equals 0/-5, but -0.0 and 0.0 hash differently.
        return num == 0 || den == 0 ? 0 : Double.valueOf((double) num / den).hashCode();
    }

    @Override
    public String toString() {
        return num + "/" + den;
    }
}
