package com.soltetra.evsavel.ai;

/**
 * Told when a robot is created or destroyed.
 */
public interface EvsaVelAIEvent {
    void onRobotCreate(String robotId);
    void onRobotDestroy(String robotId);
}
