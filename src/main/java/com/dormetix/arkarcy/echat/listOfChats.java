package com.dormetix.arkarcy.echat;

import java.util.Date;

public class listOfChats {
    private String unread;
    private String user;
    private String cname;
    private String ccode;
    private long messagetime;

    public listOfChats(String unread, String user, String cname, String ccode) {
        this.unread = unread;
        this.user = user;
        this.cname = cname;
        this.ccode = ccode;
        this.messagetime = new Date().getTime();
    }

    public listOfChats() {

    }

    public long getmessagetime() {
        return messagetime;
    }

    public void setmessagetime(long messagetime) {
        this.messagetime = messagetime;
    }

    public String getccode() {
        return ccode;
    }

    public void setccode(String ccode) {
        this.ccode = ccode;
    }

    public String getunread() {
        return unread;
    }

    public void setunread(String unread) {
        this.unread = unread;
    }

    public String getuser() {
        return user;
    }

    public void setuser(String user) {
        this.user = user;
    }

    public String getcname() {
        return cname;
    }

    public void setcname(String cname) {
        this.cname = cname;
    }

    }
