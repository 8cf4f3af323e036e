package com.bridania.master.util;

/**
 * The tasks run when the splash hands over to the app. This build configures none.
 */
public class StartupTasks {
}
