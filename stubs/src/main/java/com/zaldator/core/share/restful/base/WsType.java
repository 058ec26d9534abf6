// Stand-in for the ERP platform: the HTTP method of a web service call.
package com.zaldator.core.share.restful.base;

public enum WsType {
    get, post
}
