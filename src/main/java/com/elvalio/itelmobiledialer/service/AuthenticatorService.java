/*
 * On each bind, hands the account manager the binder of a new authenticator.
 */
package com.elvalio.itelmobiledialer.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

// The authenticator of the account type that registerAccount adds (res/xml/authenticator.xml); it
// offers nothing beyond what Android requires of one.
public class AuthenticatorService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// A new Authenticator is made per bind, and getIBinder exposes it to the system.
		return new Authenticator(this).getIBinder();
	}

	/**
	 * All seven operations return null. By the AbstractAccountAuthenticator contract, a null
	 * Bundle means no result is returned directly, so adding accounts, confirming or updating
	 * credentials, tokens and feature queries give nothing here.
	 */
	static final class Authenticator extends AbstractAccountAuthenticator {
		Authenticator(Context context) {
			super(context);
		}

		public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) { return null; }
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] features, Bundle options) { return null; }
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) { return null; }
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) { return null; }
		public String getAuthTokenLabel(String authTokenType) { return null; }
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) { return null; }
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) { return null; }
	}
}
