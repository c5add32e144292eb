package com.soltetra.evsavel.ai;

/**
 * Events of a speech recognition task.
 */
public interface EvsaVelAIASREvent extends EvsaVelAIAbilityEvent {
}
