/*
 * Integer status codes. createFromEvent sets codeOne as the action of status chats it builds from
 * event action 1.
 */
package com.bralefen.bean.chat;

public interface ChatSdkStatus {
    int codeZero = 0;
    int codeOne = 1;
    int codeTwo = 2;
    int codeThree = 3;
    int codeHundred = 100;
    int codeHundredOne = 101;
    int codeHundredTwo = 102;
    int codeHundredThree = 103;
    int codeTwoHundredOne = 201;
    int codeTwoHundredTwo = 202;
}
