package com.bridania.master;

/**
 * The application the manifest names: MyApplication does the work.
 */
public class FestApplication extends MyApplication {
}
