/*
 * Contract for chat entries that expose an integer message type and an integer send status.
 */
package com.gardedor.define.bean;

public interface ChatMessage {

    int getMsgType();

    int getSendStatus();
}
