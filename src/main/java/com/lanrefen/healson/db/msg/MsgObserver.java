/*
 * Single callback, update, which receives a list of Msg.
 */
package com.lanrefen.healson.db.msg;

import java.util.List;

/**
 * 未读消息变化的观察者
 */
public interface MsgObserver {

	void update(List<Msg> msgs);

}
