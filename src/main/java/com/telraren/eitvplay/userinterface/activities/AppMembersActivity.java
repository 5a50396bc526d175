package com.telraren.eitvplay.userinterface.activities;

/**
 * The members' login, opened when a user leaves the app's members area (BaseActivity.logout for
 * "app_members"): the login screen, with the same extras.
 */
public class AppMembersActivity extends LoginActivity {
}
