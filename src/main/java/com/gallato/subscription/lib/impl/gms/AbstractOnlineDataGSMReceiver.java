package com.gallato.subscription.lib.impl.gms;

/**
 * Base of the online message receivers.
 */
public abstract class AbstractOnlineDataGSMReceiver implements IOnlineDataGMSReceiver {
}
