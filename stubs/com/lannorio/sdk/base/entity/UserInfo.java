/*
 * Stand-in for the publisher's SDK user: uid, token and the operation that signed it in
 * ("1" a login, "2" a switch of user).
 */
package com.lannorio.sdk.base.entity;

public class UserInfo {
    public String uid;
    public String token;
    public String operation;
    public boolean bbsIsNewInfo;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getOperation() {
        return operation;
    }

    public void setBbsIsNewInfo(boolean bbsIsNewInfo) {
        this.bbsIsNewInfo = bbsIsNewInfo;
    }
}
