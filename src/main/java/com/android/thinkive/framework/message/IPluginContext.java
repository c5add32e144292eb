package com.android.thinkive.framework.message;

import android.app.Activity;

/**
 * A module that gives handlers of messages addressed to it the activity to run in.
 */
public interface IPluginContext {

    Activity onPluginContext(AppMessage appMessage);
}
