/*
 * Shows one settings row with a label and a spinner of four PCM output rates, and the label text
 * is the shared-preference key for that row. Construction inflates the row and takes the label
 * from the first attribute of the D2pSampleRate styleable. It then preselects the spinner from the
 * stored rate. Picking an entry stores its rate under the label and passes it to the native player
 * together with an input rate derived from the label.
 */
package com.zalvira.music.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalvira.music.R;
import com.zalvira.music.sdk.SmartAv;
import com.zalvira.music.smartplayer.utils.ShareprefenceTool;
import com.zalvira.music.tools.Util;

import com.zalvira.music.theme.ThemeManager;

public class D2pItemSampleRateView extends LinearLayout
{
  private TextView labelView;
  private Spinner spinner;
  /**
   * Parallel to sampleRates: the label at index i names the rate at index i, and selectCurrentRate
   * matches stored values against these exact strings.
   */
  public String[] sampleRateLabels = new String[]{"44.1kHz PCM", "88.2kHz PCM", "176.4kHz PCM", "352.8kHz PCM"};
  private int[] sampleRates = new int[]{44100, 88200, 176400, 352800};
  private View rootView;
  
  public D2pItemSampleRateView(Context context) {
    this(context, null);
  }
  
  
  public D2pItemSampleRateView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }
  
  public D2pItemSampleRateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }
  
  public D2pItemSampleRateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    // initView must run first because it creates labelView, which the attribute text and the
    // preference lookup below both need.
    initView(context);
    final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.D2pSampleRate);
    CharSequence text = typedArray.getText(0);
    typedArray.recycle();
    if ( null != text )
    labelView.setText(text);
    selectCurrentRate(context);
  }
  
  // Selects the spinner entry matching the stored sample rate for this label
  private void selectCurrentRate(Context context) {
    // Defaults to 88200 when nothing is stored, and 88200 / 1000f gives "88.2kHz PCM", which is
    // index 1. A stored value that matches no label leaves the spinner on its first entry.
    int sampleRate = ShareprefenceTool.getInstance().getIntShareprefence(this.labelView.getText().toString(), context, 88200);
    String sampleRateString = (float) sampleRate / 1000.0F + "kHz PCM";
    int i = 0;
    while ( i < sampleRateLabels.length )
    {
      if ( sampleRateString.equals(sampleRateLabels[i]) )
      {
        spinner.setSelection(i, false);
        return;
      }
      else {
        i++;
      }
    }
  }
  
  public void initView(final Context context) {
    int layoutId = R.layout.d2p_item_sample_rate;
    if ( Util.checkIsLanShow(context) ) {
      layoutId = R.layout.d2p_item_sample_rate_for_lan_show;
    }
    rootView = LayoutInflater.from(context).inflate(layoutId, this, true);
    ThemeManager.getInstance().setViewBackground(rootView, R.drawable.circular_play_list_bg);
    labelView = (TextView) rootView.findViewById(R.id.animation_1);
    spinner = (Spinner) rootView.findViewById(R.id.widget_frame);
    ArrayAdapter<String> spAdapter = new ArrayAdapter(context, R.layout.layout_spinner_item, sampleRateLabels);
    spAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
    spinner.setAdapter(spAdapter);
    // Tapping anywhere on the row opens the spinner's dropdown.
    rootView.setOnClickListener(new OnClickListener() {
      public void onClick(View v)
      {
        spinner.performClick();
      }
    });
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      public void onItemSelected(AdapterView<?> parent, View v, int pos, long id)
      {
        String dsdFormatString = labelView.getText().toString();
        ShareprefenceTool.getInstance().setIntSharedPreference(dsdFormatString, sampleRates[pos], context);
        // The label is "DSD" followed by the multiple of 44.1kHz
        int dsdRate = Integer.parseInt(dsdFormatString.replace("DSD", "")) * 44100;
        SmartAv.getInstance().native_setDsd2pcmSampleRate(dsdRate, sampleRates[pos]);
      }
      
      public void onNothingSelected(AdapterView<?> arg0) {}
    });
  }
  
}
