/*
 * A Serializable bean of string parameters, one long, one Route reference and a tags string, each
 * with a plain getter and setter. Two accessors do more than that. getTags turns a missing value
 * into "[]". The ut value is kept as text, while its getter and setter take and return long.
 */
package com.jalberix.ordermanagement.model.order;

import java.io.Serializable;

public class Params implements Serializable {
	private String a;
	private String aff;
	private String c;
	private String cid;
	private String d;
	private String e;
	private String n;
	private long ntf;
	private String p;
	private String p2;
	private com.jalberix.ordermanagement.model.order.Route r;
	private String t;
	private String uic;
	/**
	 * Stored as text, but getUt and setUt take and return long, so the two sides must stay
	 * convertible.
	 */
	private String ut;
	private String v;
	private String w;
	private String z;
	private String tags;

	public String getA() {
		return a;
	}

	public String getAff() {
		return aff;
	}

	public String getC() {
		return c;
	}

	public String getCid() {
		return cid;
	}

	public String getD() {
		return d;
	}

	public String getE() {
		return e;
	}

	public String getN() {
		return n;
	}

	public long getNtf() {
		return ntf;
	}

	public String getP() {
		return p;
	}

	public String getP2() {
		return p2;
	}

	public com.jalberix.ordermanagement.model.order.Route getR() {
		return r;
	}

	public String getT() {
		return t;
	}

	public String getTags() {
		// A null or empty value is replaced by "[]" and written back to the field, so later reads,
		// and serialization after this call, see "[]" as well.
		if(tags == null || tags.isEmpty()) {
			tags = "[]";
		}
		return tags;
	}

	public String getUic() {
		return uic;
	}

	public long getUt() {
		// The text is parsed on each call. Null or empty gives 0, "1500" gives 1500, and text that
		// is not a decimal long makes Long.parseLong throw NumberFormatException.
		if(ut != null && !ut.isEmpty()) {
			return Long.parseLong(ut);
		}
		return 0;
	}

	public String getV() {
		return v;
	}

	public String getW() {
		return w;
	}

	public String getZ() {
		return z;
	}

	public void setA(String a) {
		this.a = a;
	}

	public void setAff(String aff) {
		this.aff = aff;
	}

	public void setC(String c) {
		this.c = c;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setD(String d) {
		this.d = d;
	}

	public void setE(String e) {
		this.e = e;
	}

	public void setN(String n) {
		this.n = n;
	}

	public void setNtf(long ntf) {
		this.ntf = ntf;
	}

	public void setP(String p) {
		this.p = p;
	}

	public void setP2(String p2) {
		this.p2 = p2;
	}

	public void setR(com.jalberix.ordermanagement.model.order.Route r) {
		this.r = r;
	}

	public void setT(String t) {
		this.t = t;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setUic(String uic) {
		this.uic = uic;
	}

	public void setUt(long ut) {
		// Stored as decimal text, so setUt(0) leaves "0", which getUt parses back to 0, the same
		// value it returns for an unset field.
		this.ut = String.valueOf(ut);
	}

	public void setV(String v) {
		this.v = v;
	}

	public void setW(String w) {
		this.w = w;
	}

	public void setZ(String z) {
		this.z = z;
	}
}
