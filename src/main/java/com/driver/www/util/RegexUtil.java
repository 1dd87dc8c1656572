/*
 * Validates an ID-card string through IdCardUtil.isCorrect(), where 0 means success; null returns
 * false.
 */
package com.driver.www.util;

public class RegexUtil {

	/**
	 * 判断是否是身份证号码，且能反算出日期
	 */
	public static boolean isRealIDCard(String idCard) {
		if (idCard == null) {
			return false;
		}

		IdCardUtil iu = new IdCardUtil(idCard);
		if (iu.isCorrect() == 0) {// 真实性验证成功，0=成功
			return true;
		}

		return false;
	}
}
