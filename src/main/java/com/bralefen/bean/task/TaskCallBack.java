/*
 * Callback interface reporting a task request's success, or its error with message and number.
 */
package com.bralefen.bean.task;

public interface TaskCallBack {

    void onSuccess(TaskReqBean req,TaskRespBean resp);

    void onError(String s, int errno, TaskReqBean req, TaskRespBean resp);
}
