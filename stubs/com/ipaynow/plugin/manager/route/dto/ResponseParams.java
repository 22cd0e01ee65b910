package com.ipaynow.plugin.manager.route.dto;

/**
 * Stand-in for the Ipaynow plug-in's answer: respCode "00" is paid.
 */
public class ResponseParams {
    public String respCode;
    public String respMsg;
}
