/*
 * Currency code, empty until a services reply fills it.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

final class CurrencyInfo {
	String code = "";
}
