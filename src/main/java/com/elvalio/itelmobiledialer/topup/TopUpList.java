package com.elvalio.itelmobiledialer.topup;

import java.util.ArrayList;

/**
 * A country or operator list from the server; code is the country chosen from it.
 */
final class TopUpList {
	ArrayList items = new ArrayList(), services = new ArrayList();
	String code;
}
