/*
 * Returned to a bound client, this lets the client call the Service object directly through
 * getService, without any interprocess interface.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service itself; the services here run in the client's process.
 */
public final class ServiceBinder extends Binder {

	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public final Service getService() {
		return service;
	}
}
