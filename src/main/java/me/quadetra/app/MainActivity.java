/*
 * Android entry activity; everything it does is inherited from Capacitor's BridgeActivity.
 */
package me.quadetra.app;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {}
