/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package com.bralefen.yuewan.bean;

public class PrivacyAgreementBean {

}
