/*
 * Concrete push-handling service that inherits all of its dispatch from GCMIntentBaseService.
 */
package io.bluemoon.gcm;

public class GCMIntentService extends GCMIntentBaseService {
	
}
