/*
 * Declares an empty class; GameEngine tracks time with SimpleTimeTracker instead.
 */
package com.lanleria.tapthat.base.engine;

public class TimeTracker {
}
