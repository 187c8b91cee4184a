/*
 * Static numeric helpers for screen geometry and general arithmetic: GCD and LCM, random ranges,
 * 3x3 matrix products, point rotation and angles, clamping, interpolation and unit conversion.
 * Sine and tangent tables of 2^17 entries are filled once during class initialisation, and sin,
 * cos and tan read them through radToIndex, which wraps any radian into the table range. All other
 * methods are independent pure functions.
 */
package com.welsatix.math;

import android.graphics.PointF;

import java.util.Random;

public class MTMathUtils {
    private static final String TAG = "MTMathUtils";

    public static final int     PRECISION       = 1 <<17;
    private static final int     PRECISION_S     = PRECISION - 1;
    private static final double  PRECISION_DIV_2PI = PRECISION / (2 * Math.PI);

    public static final double  PRE_180_DIV_PI  = 180 / Math.PI;   //57.2957795;
    public static final double  PRE_PI_DIV_180  = Math.PI / 180.0; //0.01745329251994329576923690768489

    public static final double  PI              = Math.PI;
    private static final double  RAD_SLICE        = 2 * PI / PRECISION;
    public static final double TWO_PI           = 2 * Math.PI;
    public static final double HALF_PI          = Math.PI / 2;


    public static final double  RadianRatio     = PRE_180_DIV_PI;
    public static final double  IRadianRatio    = PRE_PI_DIV_180;

    public static final double  MM2INCH         = 1/25.4f; //0.0393700787;
    public static final double  INCH2MM         = 25.4f;



    /**
     * These tables must stay declared before isInitialized, because class initialisation runs in
     * textual order and initialize writes into them.
     */
    private static double[] sinTable = new double[PRECISION]; // radian -> sin
    private static double[] tanTable = new double[PRECISION]; // radian -> tan
    private static boolean isInitialized = initialize();


    /**
     * 获取最大公约数-递归算法
     */
    public static int maxCommonDivisor(int m, int n) {
        // Example 12 and 18: swapped to 18,12; 18 % 12 is 6, so it recurses on (12,6), where 12 %
        // 6 is 0 and 6 is returned. A zero second operand after the swap makes the modulo throw
        // ArithmeticException.
        if (m < n) {// 保证m>n,若m<n，则进行数据交换
            int temp = m;
            m = n;
            n = temp;
        }

        if (m % n == 0) {// 若余数为0，返回最大公约数
            return n;
        } else {// 否则，进行递归，把n赋给m,把余数赋给n
            return maxCommonDivisor(n, m % n);
        }
    }

    /**
     * 获取最大公约数-辗转相除法
     */
    public static int maxCommonDivisor2(int m, int n) {
        // Example 18,12: m becomes 6, then the loop sets n to 6 and m to 12 % 6 = 0, returning 6.
        // For 12,18 this step is skipped and the loop does the swap itself.
        if (m >= n) {
            m %= n;
            if (m == 0) {
                return n;
            }
        }

        // 辗转相除法
        do {
            int temp = n;
            n = m;
            m = temp % n;
        } while (m != 0);
        return n;
    }

    /***
     * 获取最小公倍数
     */
    public static int minCommonMultiple(int m, int n) {
        // The product is formed in int before dividing, so inputs whose product exceeds the int
        // range wrap. Example 4,6: 24 / 2 = 12.
        return (m * n) / maxCommonDivisor(m, n);
    }

    /***
     * 获取三个数的最小公倍数
     */
    public static int  minCommonMultiple3(int a, int b, int c) {
        int m = minCommonMultiple(b, c);
        return minCommonMultiple(a, m);
    }

    public static float getRandom(float fFrom, float fTo){
        if(fFrom == fTo)
            return fFrom;
        // The result lies in [fFrom, fTo), or in (fTo, fFrom] when fTo is smaller.
        return fFrom + (fTo - fFrom) * (float) Math.random();
    }

    //random number
    public static int getRandom(int iFrom, int iTo){
        if(iFrom == iTo)
            return iFrom;
        // The result lies in [iFrom, iTo); nextInt throws IllegalArgumentException when iTo is
        // below iFrom.
        return iFrom + new Random().nextInt(iTo-iFrom);
    }

    /**
     * matrix direct multiplication
     *
     * @param norMat1 [m0,m1,m2,m3,m4,m5,m6,m7,m8]
     */
    public static void multMatrix3x3(float[] norMat1, float[] norMat2, float[] outMat){
        // Row-major product norMat1 × norMat2; outMat must not be one of the inputs, since early
        // entries are overwritten while later rows still read them.
        outMat[0] = norMat1[0] * norMat2[0] + norMat1[1] * norMat2[3] + norMat1[2] * norMat2[6];
        outMat[1] = norMat1[0] * norMat2[1] + norMat1[1] * norMat2[4] + norMat1[2] * norMat2[7];
        outMat[2] = norMat1[0] * norMat2[2] + norMat1[1] * norMat2[5] + norMat1[2] * norMat2[8];

        outMat[3] = norMat1[3] * norMat2[0] + norMat1[4] * norMat2[3] + norMat1[5] * norMat2[6];
        outMat[4] = norMat1[3] * norMat2[1] + norMat1[4] * norMat2[4] + norMat1[5] * norMat2[7];
        outMat[5] = norMat1[3] * norMat2[2] + norMat1[4] * norMat2[5] + norMat1[5] * norMat2[8];

        outMat[6] = norMat1[6] * norMat2[0] + norMat1[7] * norMat2[3] + norMat1[8] * norMat2[6];
        outMat[7] = norMat1[6] * norMat2[1] + norMat1[7] * norMat2[4] + norMat1[8] * norMat2[7];
        outMat[8] = norMat1[6] * norMat2[2] + norMat1[7] * norMat2[5] + norMat1[8] * norMat2[8];
    }

    /**
     * Rotates des about fouPoint by angle degrees, counter-clockwise in y-up axes. Example: centre
     * (0,0), point (1,0), 90 gives roughly (0,1).
     */
    public static PointF getRotatePoint(PointF fouPoint, PointF des, float angle){
        PointF rotatePoint = new PointF(0f, 0f);

        double angleHude = IRadianRatio*angle;
        rotatePoint.x=(des.x-fouPoint.x)*(float)Math.cos(angleHude) -
                (des.y-fouPoint.y)*(float)Math.sin(angleHude) + fouPoint.x;
        rotatePoint.y=(des.x-fouPoint.x)*(float)Math.sin(angleHude) +
                (des.y-fouPoint.y)*(float)Math.cos(angleHude) + fouPoint.y;

        return rotatePoint;
    }

    //push delta point to rotate type
    public static  PointF getRotatePointDelta(PointF des, float angle){
        PointF rotatePoint = new PointF(0f, 0f);

        double angleHude = IRadianRatio*angle;
        rotatePoint.x=des.x*(float)Math.cos(angleHude) -
                des.y*(float)Math.sin(angleHude);
        rotatePoint.y=des.x*(float)Math.sin(angleHude) +
                des.y*(float)Math.cos(angleHude);

        return rotatePoint;
    }

    /**
     * Measures, at startPoint, the turn from the direction towards fouPoint to the direction
     * towards endPoint, in degrees. Adding 360 before the modulo keeps the result non-negative,
     * normally in [0,360).
     */
    public static double getRotateAngle(PointF fouPoint, PointF startPoint, PointF endPoint){
        double startAngle = Math.atan2(fouPoint.y - startPoint.y, fouPoint.x - startPoint.x)*RadianRatio;
        double endAngle = Math.atan2(endPoint.y - startPoint.y, endPoint.x - startPoint.x)*RadianRatio ;

        double result = (endAngle - startAngle + 360.0) % 360.0;

        return result;
    }


    public static boolean initialize() {
        // Entry i holds the value at i × 2π / PRECISION radians, so the tables cover one full
        // turn.
        for (int i = 0; i < PRECISION; i++) {
            double radian = i * RAD_SLICE;
            sinTable[i] = Math.sin(radian);
            tanTable[i] = Math.tan(radian);
        }
        return true;
    }

    public static double sin(double radian) {
        return sinTable[radToIndex(radian)];
    }

    public static double cos(double radian) {
        // Uses cos(r) = sin(π/2 − r) so a single table serves both.
        return sinTable[radToIndex(HALF_PI - radian)];
    }

    public static double tan(double radian) {
        return tanTable[radToIndex(radian)];
    }

    public static boolean realEqual(double a, double b, double e) {
        return Math.abs(b - a) <= e;
    }

    public static double distance(float x1, float y1, float x2, float y2){
        float a=x1-x2;
        float b=y1-y2;
        return Math.sqrt(a*a+b*b);
    }

    public static double distance(PointF p1, PointF p2){
        return distance(p1.x, p1.y, p2.x, p2.y);
    }

    public static PointF center(float p1x, float p1y, float p2x, float p2y){
        PointF p=new PointF();
        p.x=(p1x+p2x)*0.5f;
        p.y=(p1y+p2y)*0.5f;
        return p;
    }

    public static PointF interpLinearValueP(PointF value1, PointF value2,float ratio){
        float x = interpLinearValueF(value1.x, value2.x, ratio);
        float y = interpLinearValueF(value1.y, value2.y, ratio);
        return new PointF(x, y);
    }

    /**
     * translate mod PRECISION (protecting out of bound of lookup table)
     *
     * @param r input radian
     * @return PRECISION based degree
     */
    private static int radToIndex(double r) {
        // The product is truncated towards zero, then masked with PRECISION − 1; since PRECISION
        // is a power of two this wraps modulo the table size, negatives included. Example: π gives
        // 65536, and −π/2 gives −32768 & 131071 = 98304, the entry for 3π/2.
        return (int)(r * PRECISION_DIV_2PI) & PRECISION_S;
    }


    /**
     * Meant for a power-of-two align; it clears the low bits, rounding down, for example Align(13,
     * 4) gives 12.
     */
    public static int Align(int a, int align) {
        //对齐机制，如align为2或2的阶乘，从而align-1，正好为一个递增的区间，当与a与运算时，必然使数列中的值都 &后都映射成2的阶乘的倍数
        return a & (~(align-1));
    }

    public static double radiansToDegrees(double radian) {
        return radian * RadianRatio;
    }

    public static double degreesToRadians(double degree) {
        return degree * IRadianRatio;
    }

    public static double clamp(double a, double l, double r) {
        return a < l ? l : (a > r ? r : a);
    }

    public static int clamp(int a, int l, int r) {
        return a < l ? l : (a > r ? r : a);
    }

    public static short clamp(short a, short l, short r) {
        return a < l ? l : (a > r ? r : a);
    }

    /**
     * If either argument is NaN the comparison is false, so max returns y and min returns x.
     */
    public static double max(double x, double y) {
        return x > y ? x : y;
    }

    public static int max(int x, int y) {
        return x > y ? x : y;
    }

    public static long max(long x, long y) {
        return x > y ? x : y;
    }

    public static float max(float x, float y) {
        return x > y ? x : y;
    }

    public static double min(double x, double y) {
        return x > y ? y : x;
    }

    public static int min(int x, int y) {
        return x > y ? y : x;
    }

    public static long min(long x, long y) {
        return x > y ? y : x;
    }

    public static float min(float x, float y) {
        return x > y ? y : x;
    }


    /**
     * get position by distance, fraction(0.0 - 1.0), and max given distance
     *
     * @return new position according to given parameters
     */
    public static double interpLinearValue(double start, double end, double fraction) {
        // Fractions outside 0 to 1 extrapolate beyond start or end instead of being clamped.
        return  (end - start) * fraction + start;
    }

    /**
     * get position by distance, fraction(0.0 - 1.0), and max given distance
     *
     * @return new position according to given parameters
     */
    public static float interpLinearValueF(float start, float end, float fraction) {
        return (end - start) * fraction + start;
    }


    public static double limited(double val, double min, double max) {
        return val < min ? min : (val > max ? max : val);
    }

    public static int limited(int val, int min, int max) {
        return val < min ? min : (val > max ? max : val);
    }

    public static boolean isRange(double val, double min, double max) {
        return val >= min && val <= max;
    }

    public static boolean isRange(float val, float min, float max) {
        return val >= min && val <= max;
    }

    public static boolean isRange(int val, int min, int max) {
        return val >= min && val <= max;
    }


    public static double getInch2Mm(double inch) {
        return inch * INCH2MM;
    }
    public static float getInch2Mm(float inch) {
        return inch * (float)INCH2MM;
    }

    public static double getMm2Inch(double mm) {
        return mm * MM2INCH;
    }
    public static float getMm2Inch(float mm) {
        return mm * (float)MM2INCH;
    }


    /**
     * Copies the highest set bit of n − 1 into every lower bit, then adds one, giving the smallest
     * power of two not below n. Example 5: 4 becomes 7, result 8; 8 gives 8 itself. An input of 0
     * yields 0.
     */
    public static int getClosestPowerOfTwo(int n) {
        int pot = n - 1;
        pot |= pot >> 1;
        pot |= pot >> 2;
        pot |= pot >> 4;
        pot |= pot >> 8;
        pot |= pot >> 16;
        return pot + 1;
    }

}
