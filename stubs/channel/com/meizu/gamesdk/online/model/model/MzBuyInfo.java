// Stand-in for the channel SDK (not the real one): the order handed to payOnline, kept in a Bundle.
package com.meizu.gamesdk.online.model.model;

import android.os.Bundle;

public class MzBuyInfo {
	private final Bundle bundle = new Bundle();

	private MzBuyInfo put(String key, String value) {
		bundle.putString(key, value);
		return this;
	}

	public MzBuyInfo setAppid(String value) {
		return put("app_id", value);
	}

	public MzBuyInfo setOrderId(String value) {
		return put("cp_order_id", value);
	}

	public MzBuyInfo setUserUid(String value) {
		return put("uid", value);
	}

	public MzBuyInfo setProductId(String value) {
		return put("product_id", value);
	}

	public MzBuyInfo setProductSubject(String value) {
		return put("product_subject", value);
	}

	public MzBuyInfo setProductBody(String value) {
		return put("product_body", value);
	}

	public MzBuyInfo setProductUnit(String value) {
		return put("product_unit", value);
	}

	public MzBuyInfo setPerPrice(String value) {
		return put("product_per_price", value);
	}

	public MzBuyInfo setOrderAmount(String value) {
		return put("total_price", value);
	}

	public MzBuyInfo setCpUserInfo(String value) {
		return put("user_info", value);
	}

	public MzBuyInfo setSignType(String value) {
		return put("sign_type", value);
	}

	public MzBuyInfo setSign(String value) {
		return put("sign", value);
	}

	public MzBuyInfo setBuyCount(int count) {
		bundle.putInt("buy_amount", count);
		return this;
	}

	public MzBuyInfo setCreateTime(long time) {
		bundle.putLong("create_time", time);
		return this;
	}

	public MzBuyInfo setPayType(int type) {
		bundle.putInt("pay_type", type);
		return this;
	}

	public Bundle toBundle() {
		return bundle;
	}
}
