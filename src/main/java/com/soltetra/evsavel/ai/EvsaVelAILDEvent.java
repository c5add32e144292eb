/*
 * Marker type that adds nothing to EvsaVelAIAbilityEvent's callbacks.
 */
package com.soltetra.evsavel.ai;

public interface EvsaVelAILDEvent extends EvsaVelAIAbilityEvent {

}
