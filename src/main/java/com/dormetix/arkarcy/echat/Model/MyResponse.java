/*
 * Gson fills the public results field from the server's JSON reply.
 */
package com.dormetix.arkarcy.echat.Model;

import java.util.List;

/**
 * The FCM server's answer to fcm/send: one Result a message.
 */
public class MyResponse {

    public List<Result> results;
}
