/*
 * Contract for an init step that exposes a priority and a run method.
 */
package com.pi.plugin.interfaces.base;

public interface IInitPlugin {

    int getPriority();

    void run();
}
