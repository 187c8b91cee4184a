// Stand-in for Luban (not served by any registry here): image compression.
package top.zibin.luban;

public class Luban {
}
