package com.zalvira.music.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvira.music.R;

/** The main window: hosts the local library and opens the program's entry screens. */
public class Main3Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
    }
}
