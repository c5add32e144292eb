package com.android.thinkive.framework.module;

/**
 * A notice from one module to another (IModule.onModuleMessage).
 */
public class ModuleMessage {
}
