/*
 * An activity whose onCreate only defers to AppCompatActivity, with no layout or logic of its own.
 */
package com.pi.plugin_manager.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class NoneWXPayEntryActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
