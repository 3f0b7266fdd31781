/*
 * Wraps a single MemberInforBean in infos, which can be set directly or through its setter.
 */
package com.obrevan.housekeeping.startservice.bean;

import com.lanrefen.healson.load.ObjectRequest;

public class MemberListBean extends ObjectRequest<MemberListBean> {

	public MemberInforBean infos;

	public MemberInforBean getInfos() {
		return infos;
	}

	public void setInfos(MemberInforBean infos) {
		this.infos = infos;
	}
}
