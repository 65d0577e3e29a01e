/*
 * Lets the user pick which SIM sends messages. onResume checks the radio button for the saved
 * choice. On API 22 and up it either labels the buttons with the active SIMs' display names or,
 * lacking READ_PHONE_STATE, asks for that permission once, and onRequestPermissionsResult labels
 * them after a grant. The listener stores the choice as 1 or 2 through AppSharedPref, which
 * SendSmsService reads when sending. Subscription ids read here stay in this screen's fields,
 * while those used for sending are saved by SplashActivity.
 */
package com.beldefen.automessage.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.beldefen.automessage.AppSharedPref;
import com.beldefen.automessage.R;

import java.util.List;

public class SettingsActivity extends AppCompatActivity {
    RadioGroup radioGroup;
    RadioButton sim1Button,sim2Button;

    CharSequence sim1Operator,sim2Operator;

    int sim1SubscriptionId,sim2SubscriptionId;

    AppSharedPref appSharedPref;
    // Asked once per screen: closing the dialog resumes the screen, which would ask again after a
    // refusal.
    boolean isPermissionRequested;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        radioGroup=findViewById(R.id.sim_type_radio_grp);
        sim1Button=findViewById(R.id.sim_1_radio);
        sim2Button=findViewById(R.id.sim_2_radio);

        appSharedPref=AppSharedPref.getInstance(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any saved value other than 1 checks SIM 2. This runs before the listener is attached, so
        // on the first resume it does not write the choice back.
        if (appSharedPref.getSim()==1)
        {
            sim1Button.setChecked(true);
        }
        else
        {

            sim2Button.setChecked(true);
        }

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP_MR1) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (!isPermissionRequested) {
                    isPermissionRequested = true;
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.READ_PHONE_STATE

                    }, 1);
                }
            } else {

                  // List order decides the labels: entry 0 is SIM 1 and entry 1 is SIM 2. A null
                  // list, when no SIM is active, throws inside the try and is only logged, and
                  // with zero or more than two entries the labels stay unchanged.
                  List<SubscriptionInfo> subscription = SubscriptionManager.from(getApplicationContext()).getActiveSubscriptionInfoList();
                  try {
                      if (subscription.size()==1)
                      {
                           //sim 1
                          sim2Button.setVisibility(View.GONE);
                          sim1SubscriptionId=subscription.get(0).getSubscriptionId();
                          sim1Operator=subscription.get(0).getDisplayName();
                          sim1Button.setText(sim1Operator);

                      }
                      else if(subscription.size()==2)
                      {
                           //sim2
                          sim2SubscriptionId=subscription.get(1).getSubscriptionId();
                          sim2Operator=subscription.get(1).getDisplayName();
                          sim2Button.setText(sim2Operator);
                          //sim1
                          sim1SubscriptionId=subscription.get(0).getSubscriptionId();
                          sim1Operator=subscription.get(0).getDisplayName();
                          sim1Button.setText(sim1Operator);
                      }

                  }catch (Exception e)
                  {
                      e.printStackTrace();
                  }
            }
        }
        // A new listener replaces the old one on each resume, and a checked id other than the two
        // buttons saves nothing.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId==R.id.sim_1_radio)
                {
                    appSharedPref.setSim(1);
                }
                else if (R.id.sim_2_radio == checkedId)
                {
                    appSharedPref.setSim(2);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's up arrow acts as Back.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only reached after the request in onResume, which is made only on API 22 and up, matching
     * the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 matches onResume's request, and the labelling below repeats onResume's so
        // the names appear without leaving the screen.
        if (requestCode==1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    List<SubscriptionInfo> subscription = SubscriptionManager.from(getApplicationContext()).getActiveSubscriptionInfoList();
                    try {
                        if (subscription.size()==1)
                        {
                            //sim 1
                            sim2Button.setVisibility(View.GONE);
                            sim1SubscriptionId=subscription.get(0).getSubscriptionId();
                            sim1Operator=subscription.get(0).getDisplayName();
                            sim1Button.setText(sim1Operator);

                        }
                        else if(subscription.size()==2)
                        {

                            //sim2
                            sim2SubscriptionId=subscription.get(1).getSubscriptionId();
                            sim2Operator=subscription.get(1).getDisplayName();
                            sim2Button.setText(sim2Operator);
                            //sim1
                            sim1SubscriptionId=subscription.get(0).getSubscriptionId();
                            sim1Operator=subscription.get(0).getDisplayName();
                            sim1Button.setText(sim1Operator);

                        }

                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }


        } else {
            // Shown on refusal, on an empty result when the dialog is cancelled, and on any other
            // request code.
            Toast.makeText(this, "Please allow permission", Toast.LENGTH_SHORT).show();
        }
    }
}
