/*
 * Base for commands that act on the HomeActivity they were given when they are run.
 */
package com.jalberix.ordermanagement.ui.main;

public abstract class HomeTask implements Runnable{

    protected final HomeActivity activity;

    HomeTask(HomeActivity activity){
        this.activity = activity;
    }
}
