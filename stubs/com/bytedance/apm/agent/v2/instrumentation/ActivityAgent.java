// Stand-in for the ByteDance APM activity agent (not served by any registry here): the trace hooks that the screens call at their lifecycle steps; nothing is recorded.
package com.bytedance.apm.agent.v2.instrumentation;

public class ActivityAgent {

    public static void onTrace(String className, String method, boolean isStart) {
    }

    /** The same trace hook as onTrace, in the form most callers use. */
    public static void a(String className, String method, boolean isStart) {
    }
}
