package com.pelderia.checker;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

public class NfcDialogActivity extends AppCompatActivity {
 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_nfc_dialog);

  ImageButton nfcButton = findViewById(R.id.nfcButton);
  nfcButton.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View view) {
    startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
    finish();
   }
  });
 }

}
