package com.soltetra.evsavel.ai;

/**
 * Events of a speech synthesis task.
 */
public interface EvsaVelAITTSEvent extends EvsaVelAIAbilityEvent {
}
