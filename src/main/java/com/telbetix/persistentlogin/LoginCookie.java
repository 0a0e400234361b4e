package com.telbetix.persistentlogin;

import java.util.Date;

/** The values of the stay-connected cookies: token, serie and user, and when they expire. */
public class LoginCookie {

	/**
	 * A new token at each automatic login; the serie stays.
	 */
	private String token;

	/**
	 * A random UUID made by the store; any other value names no stored login.
	 */
	private String serie;

	/**
	 * Must match the stored user for the cookie to be valid.
	 */
	private String username;

	private Date expirationDate;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/** Null for a cookie that is to be deleted. */
	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}
}
