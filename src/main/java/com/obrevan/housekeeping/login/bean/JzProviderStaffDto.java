/*
 * Holds a staff member's personal record, with getters and setters over plain fields. The copy
 * constructor duplicates every field into a new instance. Only id, uid and sex can be null, and
 * spId defaults to 0.
 */
package com.obrevan.housekeeping.login.bean;

import com.lanrefen.healson.load.ObjectRequest;

/**
 * Provider-staff record (家政人员): personal data of the logged-in staff.
 */
public class JzProviderStaffDto extends ObjectRequest<JzProviderStaffDto> {

	/**
	 * Integer, so it stays null when unset, unlike the primitive spId.
	 */
	private Integer id;
	private Integer uid;
	/**
	 * A primitive: 0 when never set, never null.
	 */
	private int spId;
	private String headPhotoURL;
	private String seqNO;
	private String phoneNum;
	private String name;
	/**
	 * 0 male, 1 female.
	 */
	private Integer sex;
	private String postType;
	private String birthday;
	private String telphone;
	private String height;
	private String weight;
	private String idCard;
	private String address;
	private String nation;
	private String literacy;
	private String maritalStatus;
	private String interviewLevel;

	/**
	 * Leaves every reference field null and spId at 0.
	 */
	public JzProviderStaffDto() {
	}

	/**
	 * Copy constructor copies every field; a new field must be added here as well.
	 */
	public JzProviderStaffDto(JzProviderStaffDto staff) {
		// Every field is a String, an Integer or an int, all immutable, so assigning field by
		// field gives a copy that shares nothing mutable. A null argument throws
		// NullPointerException.
		this.id = staff.id;
		this.uid = staff.uid;
		this.spId = staff.spId;
		this.headPhotoURL = staff.headPhotoURL;
		this.seqNO = staff.seqNO;
		this.phoneNum = staff.phoneNum;
		this.name = staff.name;
		this.sex = staff.sex;
		this.postType = staff.postType;
		this.birthday = staff.birthday;
		this.telphone = staff.telphone;
		this.height = staff.height;
		this.weight = staff.weight;
		this.idCard = staff.idCard;
		this.address = staff.address;
		this.nation = staff.nation;
		this.literacy = staff.literacy;
		this.maritalStatus = staff.maritalStatus;
		this.interviewLevel = staff.interviewLevel;
	}

	/**
	 * May return null; unboxing it to int would throw.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Nothing in this class writes uid except the copy constructor; there is no setter.
	 */
	public Integer getUid() {
		return uid;
	}

	/**
	 * Returns 0 when unset rather than null.
	 */
	public int getSpId() {
		return spId;
	}

	public void setSpId(int spId) {
		this.spId = spId;
	}

	public String getHeadPhotoURL() {
		return headPhotoURL;
	}

	public void setHeadPhotoURL(String headPhotoURL) {
		this.headPhotoURL = headPhotoURL;
	}

	public String getSeqNO() {
		return seqNO;
	}

	public void setSeqNO(String seqNO) {
		this.seqNO = seqNO;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * May be null; check before comparing with 0 or 1, since unboxing null throws.
	 */
	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public String getPostType() {
		return postType;
	}

	public void setPostType(String postType) {
		this.postType = postType;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * A separate field from phoneNum; the two are stored independently.
	 */
	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNation() {
		return nation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public String getLiteracy() {
		return literacy;
	}

	public void setLiteracy(String literacy) {
		this.literacy = literacy;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	/**
	 * Has no setter here; the copy constructor is the only code shown that writes it.
	 */
	public String getInterviewLevel() {
		return interviewLevel;
	}
}
