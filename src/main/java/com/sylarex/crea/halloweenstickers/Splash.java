/*
 * Sets up a full-screen home screen with four buttons. Three of them start another screen and
 * close this one, and the fourth asks Common for its wall of more apps. Before the buttons are
 * wired, a fresh Common runs its analytics, initialisation and app-of-the-day calls. An
 * interstitial is asked for only when the launching intent carries the boolean extra "inter" set
 * to true.
 */
package com.sylarex.crea.halloweenstickers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

/**
 * The start and home screen: buttons to the sticker maker, the photo editor, the gallery and more
 * apps. Started with the extra "inter" it asks for an interstitial.
 */
public class Splash extends Activity {
	
	Common common;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar has to be dropped before setContentView, because Android throws if a
		// window feature is requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		
		Common.analytics(this);
		common = new Common();
		common.inicializar(this);
		common.cargarAppDay(this);
		if (getIntent().getBooleanExtra("inter", false))
		{
			common.cargarInterstitialOp(this);
		}
		
		findViewById(R.id.splash_crear).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				startActivity(new Intent(Splash.this, Creator_nuevo.class));
				// finish closes the home screen once the new screen has started, so it is not left
				// running underneath it.
				finish();
			}
		});
		
		findViewById(R.id.splash_editor).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				startActivity(new Intent(Splash.this, Editor.class));
				finish();
			}
		});
		
		findViewById(R.id.splash_galeria).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				startActivity(new Intent(Splash.this, Galeria.class));
				finish();
			}
		});
		
		findViewById(R.id.splash_mas).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				common.cargarMoraApps(Splash.this);
			}
		});
	}
}
