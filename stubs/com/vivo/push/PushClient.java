// Stand-in for the vivo push SDK (not served by any registry here): push cloud service; registers nothing.
package com.vivo.push;

public class PushClient {
}
