package com.valsavik.businessfastcircle.inf;

public interface CanSendMsgListener {
    void canSend();
}
