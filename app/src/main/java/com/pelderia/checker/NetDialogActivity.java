package com.pelderia.checker;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

public class NetDialogActivity extends AppCompatActivity {

 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_net_dialog);

  ImageButton wifiButton = findViewById(R.id.wifiButton);
  wifiButton.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View view) {
    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    finish();
   }
  });

  ImageButton mobileButton = findViewById(R.id.mobileButton);
  mobileButton.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View view) {
    startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
    finish();
   }
  });

 }

}
