/*
 * Thin instance wrapper over the default EventBus for posting String events and for registering
 * and unregistering subscribers.
 */
package com.pelmetro.chinaindex.questionnaire.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * 页面间的事件（EventBus）：登录页面订阅 "1"（切换到旧版登录）和 "0"（注销后回到新版登录）。
 * 订阅者在 register 之后以 @Subscribe 方法接收 String 事件，不用时 unregister。
 */
public class EventBusUtils {

    public void postEvent(String event) {
        EventBus.getDefault().post(event);
    }

    public void register(Object subscriber) {
        // EventBus throws when an object is registered twice, so a repeat call is skipped.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
