/*
 * Request body for FCM: to is the target device token, and the constructor takes the notification
 * first.
 */
package com.dormetix.arkarcy.echat.Model;

public class Sender {

    public String to;
    public Notification notification;

    public Sender(Notification notification, String to) {
        this.notification = notification;
        this.to = to;
    }
}
