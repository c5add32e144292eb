// Stand-in for the SenseTime interactive liveness SDK (native engine and licensed models that
// cannot be had here): the colourful-light listener kind.
package com.sensetime.ssidmobile.sdk.liveness.interactive;

public interface OnInteractiveColorfulListener extends OnInteractiveLivenessListener {
}
