/*
 * Stand-in for the Appoxee push SDK (an outside push service, served nowhere): what the app
 * observes of the registration.
 */
package com.appoxee;

public interface AppoxeeObserver {
    void onRegistrationCompleted();

    void onMessagesUpdateCompleted();
}
