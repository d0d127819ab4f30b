package com.elvalio.itelmobiledialer.mobilemoney;

import java.util.ArrayList;

/**
 * A country's services; accountTypes holds, per service, the list of its account types.
 */
final class ServiceData {
	ArrayList services = new ArrayList(), accountTypes = new ArrayList();
}
