package com.soltetra.evsavel.queue;

/**
 * Queue options: the role (0 customer, 2 agent), agent auto mode, priority, and either the
 * custom attributes (JSON) or the queue type.
 */
public class EvsaVelQueueOpt {
    public int role;
    public boolean isAutoMode;
    public int priority;
    public String attribute_json;
    public int queueType;

    public enum EvsaVelAgentServiceCtrlCode {
        BRAC_AGENT_SERVICE_WAITTING, BRAC_AGENT_SERVICE_FINISHSERVICE, BRAC_AGENT_SERVICE_PAUSED, BRAC_AGENT_SERVICE_FINISHSERVICE_TIMEOUT
    }

    public String toStrQueueOpt() {
        return "role = " + role + ",isAutoMode = " + isAutoMode + ",priority = " + priority
                + ",attribute_json = " + attribute_json + ",queueType = " + queueType;
    }
}
