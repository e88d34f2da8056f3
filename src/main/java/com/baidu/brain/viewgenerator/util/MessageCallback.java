package com.baidu.brain.viewgenerator.util;

import android.os.Message;

/**
 * Callback interface of the MessageHandler
 * 
 */
public interface MessageCallback
{

    /**
     * Callback method to be invoked when the handler receives a message.
     * 
     * @param message to process
     */
    public void onMessage(Message message);

}// end-interface MessageCallback
