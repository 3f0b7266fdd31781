package com.obrevan.housekeeping.login.bean;

import com.lanrefen.healson.db.user.UserCache;
import com.lanrefen.healson.load.SimpleRequest;

/**
 * Answer of the login call: the user, his organization, his provider-staff record and the service
 * provider, each read from the top level of the response.
 */
public class LoginDto extends SimpleRequest {

	/**
	 * No field has a default, so each getter returns null until the field is filled.
	 */
	private UserCache user;
	private Organization organization;
	private JzProviderStaffDto providerstaff;
	private Serviceprovider serviceprovider;

	public UserCache getUser() {
		return user;
	}

	public Organization getOrganization() {
		return organization;
	}

	public JzProviderStaffDto getProviderstaff() {
		return providerstaff;
	}

	public Serviceprovider getServiceprovider() {
		return serviceprovider;
	}

	/**
	 * Organization of the logged-in user.
	 */
	public static class Organization {
		/**
		 * The int fields of both nested classes read 0 until filled.
		 */
		private int id;
		private String orgNameshort;

		public int getId() {
			return id;
		}

		public String getOrgNameshort() {
			return orgNameshort;
		}
	}

	/**
	 * Service provider the staff works for.
	 */
	public static class Serviceprovider {
		private int majorType;
		private int orgid;

		public int getMajorType() {
			return majorType;
		}

		public int getOrgid() {
			return orgid;
		}
	}
}
