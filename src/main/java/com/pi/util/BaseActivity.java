package com.pi.util;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 界面基类
 */
public class BaseActivity extends AppCompatActivity {
}
