package com.brinolix.domain;

import java.io.Serializable;

/** 一条短信的记录，对应 content://sms 的各列 */
public class SmsEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	private int _id;
	private int thread_id;
	/**
	 * May be null; a draft can have no address.
	 */
	private String address;
	private int person;
	/**
	 * Milliseconds since the epoch, such as 1300000000001 in the tests.
	 */
	private long date;
	private int protocol;
	private int read;
	private int status;
	/**
	 * Message box as the provider numbers it; the tests use 1 for received, 2 for sent and 3 for a
	 * draft.
	 */
	private int type;
	private String body;
	private String service_center;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getThread_id() {
		return thread_id;
	}

	public void setThread_id(int thread_id) {
		this.thread_id = thread_id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPerson() {
		return person;
	}

	public void setPerson(int person) {
		this.person = person;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getService_center() {
		return service_center;
	}

	public void setService_center(String service_center) {
		this.service_center = service_center;
	}
}
