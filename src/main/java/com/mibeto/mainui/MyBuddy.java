package com.mibeto.mainui;

/** A presence buddy; the app subscribes to none, so none is ever reported. */
class MyBuddy {
}
