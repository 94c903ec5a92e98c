/*
 * Plain holder for one locally saved account: a user name, a vname and a password, each read and
 * written through its own accessor with no checks.
 */
package com.torvato.sdk.confuse.model;

/**
 * 本地保存的账号
 */
public class UserInfo {
    private String userName;
    private String userVname;
    /**
     * Held as plain text in memory; DataCipherUtils.saveUserInfo encrypts it only when writing the
     * account out.
     */
    private String password;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserVname() {
        return userVname;
    }

    public void setUserVname(String userVname) {
        this.userVname = userVname;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
