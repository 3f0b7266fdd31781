package com.talbeza.mobilepos.mallorder.bean;

/**
 * EventBus event telling the shop screens that the shop car has changed; it carries no data.
 */
public class EventShopCarBean {
}
