package com.talbeza.mobilepos.commodity.bean;

import com.lanrefen.healson.load.ArrayRequest;

import java.util.List;

/**
 * A sale service item (product). Filled from the server list, with its member prices, and from the
 * shop-car table, with the count in the car and the selected flag.
 */
public class SaleServiceInfoBean extends ArrayRequest<SaleServiceInfoBean> {

	private int id;
	private String orgid;
	private String itemtype;
	private String itemName;
	private int isLimit;
	private String content;
	/**
	 * Base price. The per-level prices in memberPrices are kept separately from it.
	 */
	private float price;
	private String unit;
	private int status;
	/**
	 * Unlike DbProjectBean, remark has no setter here.
	 */
	private String remark;
	/**
	 * Null until filled, and there is no setter, so callers must null-check the getter.
	 */
	private List<ProducePriceBean> memberPrices;
	/**
	 * Shop-car state: how many are in the car, and whether the row is selected.
	 */
	private int countIncart;
	/**
	 * A fresh bean has countIncart 0 and select false: it is not in the car and not selected.
	 */
	private boolean select;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getItemtype() {
		return itemtype;
	}

	public void setItemtype(String itemtype) {
		this.itemtype = itemtype;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getIsLimit() {
		return isLimit;
	}

	public void setIsLimit(int isLimit) {
		this.isLimit = isLimit;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public List<ProducePriceBean> getMemberPrices() {
		return memberPrices;
	}

	public int getCountIncart() {
		return countIncart;
	}

	public void setCountIncart(int countIncart) {
		this.countIncart = countIncart;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
