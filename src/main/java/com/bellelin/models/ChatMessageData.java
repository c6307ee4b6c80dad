package com.bellelin.models;

/**
 * The "data" object of a chat message: a text, or a shared location.
 */
public class ChatMessageData {
    String message;
    Double lat;
    Double lng;
}
