// Stand-in for NetEase LDNetDiagnoService (not served by any registry here): network diagnosis service.
package com.netease;

public class LDNetDiagnoService {

    public static class LDNetSocket {

    }

    public static class LDNetTraceRoute {

    }
}
