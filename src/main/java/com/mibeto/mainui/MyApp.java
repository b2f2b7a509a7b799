/*
 * Holds the process-wide SIP endpoint and the observer that receives its events.
 */
package com.mibeto.mainui;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pjsip_transport_type_e;

/** Owns the SIP endpoint: created once with MyLogWriter and a UDP transport. */
class MyApp {
	static Endpoint ep;
	static MyAppObserver observer;
	/**
	 * Port 0 lets the system choose a free local port.
	 */
	private static final int SIP_PORT = 0;

	void init(MyAppObserver obs) throws Exception {
		// Set before the early return, so every init redirects callbacks to the latest caller.
		observer = obs;
		if (ep != null) {
			return;
		}
		// libCreate, libInit, transport creation and libStart run in this order.
		ep = new Endpoint();
		ep.libCreate();
		EpConfig epConfig = new EpConfig();
		epConfig.getLogConfig().setWriter(new MyLogWriter());
		ep.libInit(epConfig);
		TransportConfig sipTpConfig = new TransportConfig();
		sipTpConfig.setPort(SIP_PORT);
		ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, sipTpConfig);
		ep.libStart();
	}

	MyAccount addAcc(AccountConfig cfg) throws Exception {
		MyAccount acc = new MyAccount(cfg);
		acc.create(cfg);
		return acc;
	}
}
