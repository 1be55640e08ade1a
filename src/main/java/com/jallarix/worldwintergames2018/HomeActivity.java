/*
 * Runs the game's home screen. On creation it loads the shared ConnectBuffer values, shows the
 * home layout with the flag for the chosen country, starts the theme sound and loads an
 * interstitial ad, then binds the in-app billing service three seconds later. Sport buttons swap
 * this same activity to the events layout and tag each visible event button with a numeric code.
 * Pressing an event button maps that tag and the male-mode option to an Events value, stores it in
 * ConnectBuffer and opens SlopesActivity. When a game sets SlopesActivity.showScores, onResume
 * shows the ad and then ScoresActivity. A purchase runs through BuyTask and ends in
 * onActivityResult, which stores the unlock value.
 */
package com.jallarix.worldwintergames2018;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.jallarix.worldwintergames2018.util.IabHelper;

import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends Activity {

	/**
	 * Filled by mServiceConn once the billing service binds and cleared when it disconnects;
	 * BuyTask calls through it and onDestroy unbinds only when it is set.
	 */
	IInAppBillingService mService;
	/**
	 * Lets onActivityResult tell the purchase result apart from the help and country screens,
	 * which are started with request code 0.
	 */
	private static final int RC_BUY = 1069;
	private InterstitialAd interstitial;

	/**
	 * Records which layout is on screen so onBackPressed can tell the events view from home; it
	 * stays -1 only until onCreate sets the home layout.
	 */
	private int currentViewId = -1;
	ServiceConnection mServiceConn;	
	IabHelper mHelper;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first: updateCountryButton and the unlock checks all read values from this
        // buffer.
        ConnectBuffer.LoadConnect();
        
        // The home layout has to be in place before updateCountryButton, which looks up
        // buttonCountry in it.
        this.setCurrentViewById(R.layout.home);
        
    	this.updateCountryButton();

        // The instance is not kept; it is created before the static PlaySound call that follows.
        new SoundWork(getApplication(), this);
        SoundWork.PlaySound(SoundWork.Sounds.sound_theme);
        
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Create the interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        
        // Load the interstitial ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Requested here so that displayInterstitial, which shows an ad only when isLoaded is
        // true, has one ready after a game.
        interstitial.loadAd(adRequest);
        
    	// Until onServiceConnected runs, mService is null, so nothing that needs billing can work
    	// before the bind below completes.
    	mServiceConn = new ServiceConnection() {
        	@Override
        	public void onServiceDisconnected(ComponentName name) {
        		mService = null;
        	}

        	@Override
        	public void onServiceConnected(ComponentName name, 
                   IBinder service) {
        		mService = IInAppBillingService.Stub.asInterface(service);
        	}
    	};
    	
    	// Binding runs on a Timer thread after 3000 ms, so mService stays null for at least the
    	// first three seconds of the screen.
    	Timer timer = new Timer();
    	timer.schedule(new TimerTask() {
    	    @Override
    	    public void run() {
    	    	Intent serviceIntent = 
    	    	new Intent("com.android.vending.billing.InAppBillingService.BIND");
    	    	serviceIntent.setPackage("com.android.vending");
    	    	bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	    	}
    	}, 3000);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * setContentView replaces every view, which is how home and the events view share one
     * activity; currentViewId must change with it for back navigation to work.
     */
    public void setCurrentViewById(int id) {
    	setContentView(id);
    	currentViewId = id;
    }
    
	/**
	 * Sport buttons swap in the events view for that sport. Help and country open their own
	 * activities with request code 0 and no transition animation; returning from either reaches
	 * the else branch of onActivityResult, which refreshes the flag.
	 */
	public void buttonPressed(View view) {
	    switch(view.getId())
	    {
	    case R.id.buttonSki:
            this.showView("ski");
            break;	    
	    case R.id.buttonAerials:
            this.showView("aerials");
            break;	    
	    case R.id.buttonBobsled:
            this.showView("bobsled");           
            break;	    
	    case R.id.buttonSkeleton:
            this.showView("skeleton");           
            break;
	    case R.id.buttonSnowboard:
            this.showView("snowboard");           
            break;	    	    
	    case R.id.buttonLuge:
            this.showView("luge");           
            break;	    
	    case R.id.buttonLongjump:
            this.showView("longjump");           
            break;
	    case R.id.buttonHelp:
	    	Intent intentHelp = new Intent(this, HelpActivity.class);
			startActivityForResult(intentHelp, 0);
			this.overridePendingTransition(0, 0);	        
            break;
	    case R.id.buttonCountry:
	    	Intent intentCountries = new Intent(this, CountriesActivity.class);
			startActivityForResult(intentCountries, 0);
			this.overridePendingTransition(0, 0);	        
            break;
	    }		
	}

	/**
	 * With buy equal to 1 and the stored unlock value absent, the purchase dialog appears instead
	 * of the game. EVENT_NONE leaves the previously stored chosen_event in place, and
	 * SlopesActivity opens either way.
	 */
	private void showSlopesView(Events event, int buy) {

		if ((ConnectBuffer.getValue(GameData.app_unlocked_everything) != 2829179) &&
			(buy==1)) {
			showBuyAlert();
			return;
		}
		
		if (event!=Events.EVENT_NONE) {
			ConnectBuffer.setValue(GameData.chosen_event, event.getIndex());
		}

		Intent intentSlopes = new Intent(this, SlopesActivity.class);
		startActivity(intentSlopes);
		this.overridePendingTransition(0, 0);
	}

	/**
	 * OK starts BuyTask off the main thread, and its outcome comes back through onActivityResult
	 * with RC_BUY. Cancel only closes the dialog.
	 */
	private void showBuyAlert() {			
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setMessage("Purchase once to unlock all events!");
		builder1.setCancelable(true);
		
		builder1.setPositiveButton(
		               "OK",
		               new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   BuyTask t = new BuyTask();
		        	   t.execute();
		               dialog.cancel();
		           }
		          }
		);

		builder1.setNegativeButton(
		               "Cancel",
		               new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		          }
		);

		AlertDialog alert11 = builder1.create();
		alert11.show();	
	}

	/**
	 * Shows the events layout and hides all four event buttons. It then reveals, labels and tags
	 * only as many as the sport has; for "snowboard", buttons 0 and 1 become Slalom (40) and
	 * Halfpipe (41). A sport name that matches no branch leaves every button hidden and the
	 * layout's own background.
	 */
	private void showView(String sport) {
		
		this.setCurrentViewById(R.layout.events);
		
		Button buttonEvent0 = (Button) findViewById(R.id.buttonEvent0);
		Button buttonEvent1 = (Button) findViewById(R.id.buttonEvent1);
		Button buttonEvent2 = (Button) findViewById(R.id.buttonEvent2);
		Button buttonEvent3 = (Button) findViewById(R.id.buttonEvent3);
		
		buttonEvent0.setVisibility(View.INVISIBLE);
		buttonEvent1.setVisibility(View.INVISIBLE);
		buttonEvent2.setVisibility(View.INVISIBLE);
		buttonEvent3.setVisibility(View.INVISIBLE);
		
		LinearLayout linearLayoutEvent = (LinearLayout) findViewById(R.id.linearLayoutEvent);
		
	    if (sport=="ski") {
	    	linearLayoutEvent.setBackgroundResource(R.drawable.home_ski);
			buttonEvent0.setVisibility(View.VISIBLE);
	    	buttonEvent1.setVisibility(View.VISIBLE);
	    	buttonEvent2.setVisibility(View.VISIBLE);
	    	buttonEvent3.setVisibility(View.VISIBLE);
	    	
			buttonEvent0.setText("Downhill");     	
	    	// These tags are the keys buttonEventPressed switches on. Ski uses 20 to 23, with
	    	// Slalom 21 and Super G 22, so tag order differs from button order.
	    	buttonEvent0.setTag(new Integer(20));

			buttonEvent1.setText("Super G");     	
	    	buttonEvent1.setTag(new Integer(22));

			buttonEvent2.setText("Slalom");     	
	    	buttonEvent2.setTag(new Integer(21));

			buttonEvent3.setText("Giant Slalom");     	
	    	buttonEvent3.setTag(new Integer(23));
	    } else {
		    if (sport=="snowboard") {
		    	linearLayoutEvent.setBackgroundResource(R.drawable.home_snowboard);
				
		    	buttonEvent0.setVisibility(View.VISIBLE);
		    	buttonEvent1.setVisibility(View.VISIBLE);
		    	
				buttonEvent0.setText("Slalom");     	
		    	buttonEvent0.setTag(new Integer(40));
	
				buttonEvent1.setText("Halfpipe");     	
		    	buttonEvent1.setTag(new Integer(41));
		    	
		    } else {
			    if (sport=="skeleton") {
			    	linearLayoutEvent.setBackgroundResource(R.drawable.home_skeleton);
	
			    	buttonEvent0.setVisibility(View.VISIBLE);
			    	
					buttonEvent0.setText("Single");     	
			    	buttonEvent0.setTag(new Integer(50));
			    	
			    } else {
				    if (sport=="bobsled") {
				    	linearLayoutEvent.setBackgroundResource(R.drawable.home_bobsled);
	
					    buttonEvent0.setVisibility(View.VISIBLE);
				    	buttonEvent1.setVisibility(View.VISIBLE);
				    	
						buttonEvent0.setText("2 Man");     	
				    	buttonEvent0.setTag(new Integer(60));
				    	
						buttonEvent1.setText("4 Man");     	
				    	buttonEvent1.setTag(new Integer(61));
				    	
				    } else {
					    if (sport=="aerials") {
					    	linearLayoutEvent.setBackgroundResource(R.drawable.home_aerial);
		
					    	buttonEvent0.setVisibility(View.VISIBLE);
					    	
							buttonEvent0.setText("Aerials");     	
					    	buttonEvent0.setTag(new Integer(70));					    	
					    	
					    } else {
						    if (sport=="luge") {
						    	linearLayoutEvent.setBackgroundResource(R.drawable.home_luge);
	
						    	buttonEvent0.setVisibility(View.VISIBLE);
						    	buttonEvent1.setVisibility(View.VISIBLE);
						    	
								buttonEvent0.setText("Singles");     	
						    	buttonEvent0.setTag(new Integer(80));

								buttonEvent1.setText("Doubles");     	
						    	buttonEvent1.setTag(new Integer(81));
						    	
						    } else {
							    if (sport=="longjump") {
							    	linearLayoutEvent.setBackgroundResource(R.drawable.home_skijump);

							    	buttonEvent0.setVisibility(View.VISIBLE);
							    	
									buttonEvent0.setText("90m");     	
							    	buttonEvent0.setTag(new Integer(90));
							    	
							    }
						    }
					    }
				    }
			    }
		    }
	    }		
	}
	
	/**
	 * Reads options_male_mode, where 1 picks the _M event and any other value picks _W. For
	 * example, tag 41 with male mode 0 gives EVENT_SNOWBOARD_HALF_W. A tag with no case leaves
	 * EVENT_NONE.
	 */
	public void buttonEventPressed(View view) {
		
		int male = ConnectBuffer.getValue(GameData.options_male_mode);
		
		Events eventMapped = Events.EVENT_NONE;
		switch ((Integer)view.getTag()) {
			case 20:
	    		if (male==1) {
	    			eventMapped = Events.EVENT_SKI_DOWNHILL_M;
	    		} else {
	    			eventMapped = Events.EVENT_SKI_DOWNHILL_W;	    			
	    		}
				break;
			case 21:
	    		if (male==1) {
	    			eventMapped = Events.EVENT_SKI_SLALOM_M;
	    		} else {
	    			eventMapped = Events.EVENT_SKI_SLALOM_W;	    			
	    		}
				break;
			case 22:
	    		if (male==1) {
	    			eventMapped = Events.EVENT_SKI_SUPERG_M;
	    		} else {
	    			eventMapped = Events.EVENT_SKI_SUPERG_W;	    			
	    		}
				break;
			case 23:
	    		if (male==1) {
	    			eventMapped = Events.EVENT_SKI_GIANTSLALOM_M;
	    		} else {
	    			eventMapped = Events.EVENT_SKI_GIANTSLALOM_W;	    			
	    		}
				break;
	    	case 40:
	    		if (male==1) {
	    			eventMapped = Events.EVENT_SNOWBOARD_SLALOM_M;
	    		} else {
	    			eventMapped = Events.EVENT_SNOWBOARD_SLALOM_W;	    			
	    		}
	    		break;
	    	case 41:
	    		if (male==1) {
	    			eventMapped = Events.EVENT_SNOWBOARD_HALF_M;
	    		} else {
	    			eventMapped = Events.EVENT_SNOWBOARD_HALF_W;	    			
	    		}
	    		break;
	    	case 50:
	    		if (male==1) {
	    			eventMapped = Events.EVENT_SKELETON_M;
	    		} else {
	    			eventMapped = Events.EVENT_SKELETON_W;	    			
	    		}
	    		break;
	    	case 60:
	    		if (male==1) {
	    			eventMapped = Events.EVENT_BOBSLED2_M;
	    		} else {
	    			eventMapped = Events.EVENT_BOBSLED2_W;	    			
	    		}
	    		break;
	    	case 61:
	    		if (male==1) {
	    			eventMapped = Events.EVENT_BOBSLED4_M;
	    		} else {
	    			eventMapped = Events.EVENT_BOBSLED4_M;	    			
	    		}
				break;
		    case 70:
	    		if (male==1) {
	    			eventMapped = Events.EVENT_SKI_AERIAL_M;
	    		} else {
	    			eventMapped = Events.EVENT_SKI_AERIAL_W;	    			
	    		}
	    		break;
	    	case 80:
	    		if (male==1) {
	    			eventMapped = Events.EVENT_LUGE_M;
	    		} else {
	    			eventMapped = Events.EVENT_LUGE_W;	    			
	    		}
	    		break;
	    	case 81:
	    		if (male==1) {
	    			eventMapped = Events.EVENT_LUGE2_M;
	    		} else {
	    			eventMapped = Events.EVENT_LUGE2_M;	    			
	    		}
				break;
	    	case 90:
	    		if (male==1) {
	    			eventMapped = Events.EVENT_SKI_JUMP_M;
	    		} else {
	    			eventMapped = Events.EVENT_SKI_JUMP_W;	    			
	    		}
				break;
		}

    	// event was selected . . . now display the slopes
    	int buy = 0;
        showSlopesView(eventMapped, buy);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful purchase stores the same unlock value that BuyTask writes and
		// displayInterstitial checks, then calls SaveConnect. A non-OK purchase result does
		// nothing.
		if (requestCode == RC_BUY) {
			if (resultCode==RESULT_OK) {			
				ConnectBuffer.setValue(GameData.app_unlocked_everything, 2829179);
				ConnectBuffer.SaveConnect();
				
				new AlertDialog.Builder(this)
					.setTitle("Purchase Complete")
		    		.setMessage("Now the app is completely unlocked!")
		    		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			    		// Empty on purpose: the button only closes the dialog.
			    		public void onClick(DialogInterface dialog, int which) {
			    		}
		    		})
		    		.setIcon(android.R.drawable.btn_star_big_on)
		    		.show();
			}
		} else {
			// Any other request code comes from the help or country screen, and the country may
			// have changed.
			this.updateCountryButton();
		}
    }
	
    /**
     * Builds "drawable/" plus the country_flags entry indexed by chosen_country, resolves it with
     * getIdentifier and sets it as the button background. This needs the home layout on screen,
     * because the button is found in it, and a name with no drawable resolves to 0.
     */
    public void updateCountryButton() {
    	int country = ConnectBuffer.getValue(GameData.chosen_country);
    	String uri = "drawable/" + ConnectBuffer.country_flags[country];
    	
    	int imageResource = getResources().getIdentifier(uri, null, getPackageName());
    		
		Button buttonCountry = (Button) findViewById(R.id.buttonCountry);
		buttonCountry.setBackgroundResource(imageResource);    		
    }
    
    @Override
    public void onBackPressed() {
    	// From the events view, back only returns to home. From home it stops all sounds and
    	// finishes the activity.
    	if (this.currentViewId != R.layout.home) {
    		setCurrentViewById(R.layout.home);
    	} else {
			SoundWork.StopAllSounds();
    		finish();
    	}
    }

    @Override
    public void onResume() {
    	super.onResume();
    	
    	// The static flag is set to 1 by the renderer when a game asks to go back to the menu.
    	// Clearing it first means scores open once per game and not on every later resume.
    	if (SlopesActivity.showScores == 1) {
    		SlopesActivity.showScores = 0;
	        SoundWork.StopAllSounds();
	        this.displayInterstitial();
	        
			Intent intentScoreView = new Intent(this, ScoresActivity.class);
			startActivity(intentScoreView);
			this.overridePendingTransition(0, 0);
    	}
    }    

    /**
     * Runs the billing call off the main thread; its result string is always empty and
     * onPostExecute ignores it.
     */
    private class BuyTask extends AsyncTask<Void , Void, String> {

    	@Override
    	protected String doInBackground(Void... params) {
    		String ret = "";
    		try {
       	    	 // Requests billing API version 3 for the in-app product id shown, with the
       	    	 // purchase type "inapp".
       	    	 Bundle buyIntentBundle = mService.getBuyIntent(3, HomeActivity.this.getPackageName(),
       	    			 "com.jallarix.worldwintergames2018.fullversion", "inapp", 
       	    			 "svfate109999ksksksksksks4RTRTRT");
       	    	 
       	    	 int response = buyIntentBundle.getInt("RESPONSE_CODE");
       	    	 // In the billing API, 7 means the item is already owned, so the unlock is stored
       	    	 // directly and no purchase screen appears.
       	    	 if (response == 7) {
       	    		 ConnectBuffer.setValue(GameData.app_unlocked_everything, 2829179);
       	    		 ConnectBuffer.SaveConnect();
       	    	 } else {
	            	 // For any other code, the purchase screen is launched only if the bundle
	            	 // holds a BUY_INTENT.
	            	 PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	
		             if(pendingIntent != null)
		             {
		            	 // Start purchase flow (this brings up the Google Play UI).
		            	 // Result will be delivered through onActivityResult().
		            	 startIntentSenderForResult(pendingIntent.getIntentSender(), RC_BUY,
		                         		new Intent(), Integer.valueOf(0), Integer.valueOf(0),
		                         		Integer.valueOf(0));
		             }
       	    	 }
    		} catch (Exception e) {
    			// Any failure is only printed and the task still returns the empty string.
    			e.printStackTrace();
    		}
            return ret;
    	}

    	@Override
    	protected void onPostExecute(String result) {
    		// No Results
    	}
    }
 
    @Override
    public void onDestroy() {
      super.onDestroy();
      // If the service never connected, mService is null and no unbind is attempted.
      if (mService != null) {
          unbindService(mServiceConn);
      }
    }    
    
    /**
     * Once the stored unlock value is present, no ad is ever shown. Otherwise an ad appears only
     * when the one requested in onCreate has loaded, the only place that requests an ad.
     */
    public void displayInterstitial() {

        if (ConnectBuffer.getValue(GameData.app_unlocked_everything) == 2829179) {
	    // Don't display it.
        } else {
	        if (interstitial.isLoaded()) {
	            interstitial.show();
	        }
        }
    }
    
}
