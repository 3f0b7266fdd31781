package com.lanlavio.helper.app;

/**
 * Life-cycle listener a screen can hand to the app helper.
 */
public interface AppCycle {
}
