/*
 * An empty activity that adds nothing to AppCompatActivity's default behaviour.
 */
package com.pi.plugin_manager.activity;

import androidx.appcompat.app.AppCompatActivity;

public class NoneWXEntryActivity extends AppCompatActivity
{

}
