package com.pelderia.checker;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

/** The NFC mode screen. */
public class MainActivity extends AppCompatActivity {

    public Dialog nfcDialog;
    public Dialog netDialog;
}
