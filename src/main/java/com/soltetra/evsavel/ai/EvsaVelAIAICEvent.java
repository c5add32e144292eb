package com.soltetra.evsavel.ai;

/**
 * Events of a image capture task.
 */
public interface EvsaVelAIAICEvent extends EvsaVelAIAbilityEvent {
}
