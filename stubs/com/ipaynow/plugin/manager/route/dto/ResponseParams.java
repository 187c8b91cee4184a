// Stand-in for the ipaynow payment plugin (not served by any registry here): the result handed to the receiver.
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
