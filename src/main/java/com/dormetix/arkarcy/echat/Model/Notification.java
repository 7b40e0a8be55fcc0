/*
 * Body and title that Gson writes as an FCM notification; the constructor takes body first.
 */
package com.dormetix.arkarcy.echat.Model;

public class Notification {

    public String body;
    public String title;

    public Notification(String body, String title) {
        this.body = body;
        this.title = title;
    }
}
