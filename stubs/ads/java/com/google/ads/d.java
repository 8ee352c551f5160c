/*
 * Stand-in for the ad SDK's ad request (class d), which AdView.a(d) takes. It carries nothing.
 */
package com.google.ads;

public final class d {
}
