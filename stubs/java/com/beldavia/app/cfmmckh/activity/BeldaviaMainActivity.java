/* Stand-in for the account-opening SDK's fifth-generation main activity (com.beldavia.app.cfmmckh.activity, not served). */
package com.beldavia.app.cfmmckh.activity;

import androidx.appcompat.app.AppCompatActivity;

/** The SDK's opening page; FiveKaHuMainActivity works out the page address itself. */
public class BeldaviaMainActivity extends AppCompatActivity {
}
