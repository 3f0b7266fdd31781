/*
 * Wraps a list of SaleServiceInfoBean items in a request type parameterised by this class. The
 * list is null until it is set.
 */
package com.talbeza.mobilepos.commodity.bean;

import com.lanrefen.healson.load.ArrayRequest;

import java.util.List;

public class SaleServiceListBean extends ArrayRequest<SaleServiceListBean>{

	private List<SaleServiceInfoBean> saleServiceInfo;

	public List<SaleServiceInfoBean> getSaleServiceInfo() {
		return saleServiceInfo;
	}

	public void setSaleServiceInfo(List<SaleServiceInfoBean> saleServiceInfo) {
		this.saleServiceInfo = saleServiceInfo;
	}

}
