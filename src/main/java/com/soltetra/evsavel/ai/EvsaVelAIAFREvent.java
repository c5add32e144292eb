package com.soltetra.evsavel.ai;

/**
 * Events of a face recognition task.
 */
public interface EvsaVelAIAFREvent extends EvsaVelAIAbilityEvent {
}
