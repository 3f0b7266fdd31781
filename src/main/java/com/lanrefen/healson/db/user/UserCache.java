/*
 * Login user row exposing id, username, password and nickname through getters; cacheUrlId has no
 * accessor and can only be read through reflection.
 */
package com.lanrefen.healson.db.user;

/**
 * T_usercache 的一行：登录用户
 */
public class UserCache {

    private int id;
    private int cacheUrlId;
    private String username;
    private String password;
    private String nickname;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getNickname() {
        return nickname;
    }
}
