package com.gallato.subscription.lib.impl.gms;

/**
 * The online message subscriptions of an event. A websocket connection takes one, but in this
 * version no frame carries online messages, so it holds none.
 */
public class GMSSubscriptionsReceiver {
}
