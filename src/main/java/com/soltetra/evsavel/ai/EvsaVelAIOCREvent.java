package com.soltetra.evsavel.ai;

/**
 * Events of a text recognition task.
 */
public interface EvsaVelAIOCREvent extends EvsaVelAIAbilityEvent {
}
