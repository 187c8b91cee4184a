// Stand-in for the Broccoli placeholder library (not served by any registry here): loading placeholders.
package me.samlss.broccoli;

public class Broccoli {
    public void c() {}
    public void a() {}
    public void show() {}
}
