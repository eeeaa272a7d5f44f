package com.lannevel.box.webjs;

public interface WebJsCallback {
    void setTitleImageVisible(boolean visible);

    /**
     * web 设置用户登录状态 监听器
     * 用户信息变更,If a user login state change, tell h5 by jsbridge
     */
    void registerUserInfoListener();

    /**
     * web 设置用户登录状态 监听器
     * 用户信息变更,If a user login state change, tell h5 by jsbridge
     */
    void unRegisterUserInfoListener();
}
