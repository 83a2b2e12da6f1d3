/*
 * Runs the welcome screen: a pager of five banner images that advances on its own, a row of dot
 * indicators kept in step with the current page, and buttons that open login, signup or the
 * dashboard and close this screen. onCreate sets up the adapter and dots and fetches the Firebase
 * instance token into a field. It then swaps the pager's scroller for a slower CustomScroller
 * through reflection and starts a Timer whose ticks reach the main thread through a Handler.
 * onDestroy cancels that timer, and back must be pressed twice within two seconds to leave.
 */
package com.belrilor.goautoose.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.listeners.BannerTouchListener;
import app.support.CustomScroller;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

import com.google.firebase.iid.FirebaseInstanceId;
import com.belrilor.goautoose.R;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class Banner_Start extends AppCompatActivity implements ViewPager.OnPageChangeListener{

    /**
     * This array order is the display order, and its length sets both the page count and the dot
     * count.
     */
    private int[] bannerImages = { R.drawable.ic_goautoose1, R.drawable.ic_goautoose2,R.drawable.ic_goautoose4,R.drawable.ic_goautoose3,R.drawable.ic_goautoose5 };
    public ViewPager bannerPager;
    private ImagePagerAdapter adapter;

    private Button getStartedButton,loginButton,signupButton;
    private LinearLayout dotsLayout;
    private ImageView currentImage;
    /**
     * One dot per page, indexed by page position; onPageSelected repaints the dots and
     * BannerTouchListener receives each index.
     */
    private ImageView[] dots;
    private int dotCount;

    /**
     * Filled asynchronously when the Firebase task completes. It stays null until then, and also
     * if the task fails.
     */
    String token;

    /**
     * True for two seconds after the first back press.
     */
    boolean exitPending = false;

    /**
     * Kept so onDestroy can cancel the timer and stop further slide posts.
     */
    private Timer slideTimer;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
           super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_banner_start );

        bannerPager = findViewById( R.id.banner_imageVP );
        RelativeLayout pageIndicatorView = (RelativeLayout) findViewById(R.id.viewPagerIndicator);

        dotsLayout = findViewById( R.id.viewPagerCountDots );
        getStartedButton = findViewById(R.id.banner_getstartedBT);
        loginButton = findViewById(R.id.banner_loginBT);
        signupButton = findViewById(R.id.banner_signupBT);

        adapter = new ImagePagerAdapter( this, bannerImages );
        // Set The Adapter
        bannerPager.setAdapter( adapter );

        bannerPager.setCurrentItem(0);
        // Registers this activity as the listener, so the dots follow both swipes and automatic
        // slides.
        bannerPager.setOnPageChangeListener(this);

        // The completion callback runs later; an unsuccessful task returns early and leaves token
        // unchanged.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener( new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()){
                    return;
                }

              InstanceIdResult result = task.getResult();
              token = result.getToken();

            }
        } );


        Log.d( "###setPageViewIndicator", " : called" );
        // Taken from the adapter's array, which is the same bannerImages array, so the dot count
        // and page count always match.
        dotCount = adapter.images.length;

        dots = new ImageView[dotCount];

        for (int i = 0; i < dotCount; i++) {

            dots[i] = new ImageView( this );
            dots[i].setImageDrawable( getResources().getDrawable( R.drawable.nonselecteditem_dot ) );

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );

            // Margins are in raw pixels, not density-independent units.
            params.setMargins( 4, 0, 4, 0 );

            // Each dot gets the activity and its own index, so a touch can be tied to that page.
            dots[i].setOnTouchListener(new BannerTouchListener(this, i));
            dotsLayout.addView( dots[i], params );
        }

        // The first page is shown initially and the listener is registered while page 0 is already
        // current, so the first dot is highlighted here by hand.
        dots[0].setImageDrawable( getResources().getDrawable( R.drawable.selecteditem_dot ) );

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Banner_Start.this,Login_Screen.class);
                startActivity(i);
                // Finishing removes the banner from the back stack, so pressing back on the next
                // screen does not return here; the other two buttons do the same.
                finish();
            }
        });
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Banner_Start.this,Signup.class);
                startActivity(i);
                finish();
            }
        });

        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                Intent i = new Intent(Banner_Start.this,Dashboard.class);
                startActivity(i);
                finish();
            }
        });



            final Handler handler = new Handler();
            // With five images, index 4 wraps back to page 0; any other index moves forward one
            // page with a smooth scroll.
            final Runnable update = new Runnable() {
                public void run() {
                    if (bannerPager.getCurrentItem() == adapter.images.length-1) {
                        bannerPager.setCurrentItem(0);
                    } else {
                        bannerPager.setCurrentItem(bannerPager.getCurrentItem()+1,true);
                    }
                }
            };
            // replace the pager's scroller to slow down page changes
            try {
                Field mScroller = null;
                // Reflection on ViewPager's private scroller field. If the lookup or assignment
                // fails, the catch logs it and the default scroller stays in place.
                mScroller = ViewPager.class.getDeclaredField("mScroller");
                Scroller scroller = null;
                mScroller.setAccessible(true);
                scroller = new CustomScroller(bannerPager.getContext());
                // From now on every page change, including a swipe settling, takes
                // CustomScroller's fixed 2000 ms.
                mScroller.set(bannerPager, scroller);
            } catch (Exception e) {


                Log.e("Hello", "error of change scroller ", e);
            }
            Timer timer = new Timer();
            // The first slide comes after 1500 ms, then one every 2500 ms; with a 2000 ms scroll
            // each page stays still for about 500 ms.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's background thread, so the page change is
                    // posted to the Handler, which was created on the main thread in onCreate.
                    handler.post(update);
                }
            }, 1500, 2500);
            slideTimer = timer;

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer thread, so no further slide runnables are posted after the
        // activity is gone.
        slideTimer.cancel();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }



    @Override
    public void onPageSelected(int position) {
        Log.d( "###onPageSelected, pos ", String.valueOf( position ) );

        // Resets every dot and then highlights the selected one. position always lies within 0 to
        // dotCount minus 1 because the pager has exactly dotCount pages.
        for (int i = 0; i < dotCount; i++) {
            dots[i].setImageDrawable( getResources().getDrawable( R.drawable.nonselecteditem_dot ) );
        }

        dots[position].setImageDrawable( getResources().getDrawable( R.drawable.selecteditem_dot ) );

    }

    /**
     * Creates one inflated image page per position and adds it to the pager's container;
     * destroyItem removes the page when the pager discards it.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private Context context;
        private LayoutInflater inflater;
        private int[] images;

        public ImagePagerAdapter(Context context, int[] images) {
            this.context = context;

            this.inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            this.images = images;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView( (View) object );
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so comparing by identity is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View myImageLayout = inflater.inflate( R.layout.banner_startimages, container, false );

            // Assigns the activity field, which therefore points at the most recently created
            // page, not necessarily the visible one.
            currentImage = myImageLayout.findViewById( R.id.banner_startimageIV );

            currentImage.setScaleType( ImageView.ScaleType.CENTER_CROP );

            currentImage.setImageResource( images[position] );


            container.addView( myImageLayout );
            return myImageLayout;
        }





    }





    @Override
    public void onBackPressed() {

        // The first press only arms the exit and shows a hint; a second press within 2000 ms runs
        // the normal back handling.
        if (exitPending) {
            super.onBackPressed();
        } else {
            exitPending = true;
            Toast.makeText( Banner_Start.this, getResources().getString( R.string.exit_again ), Toast.LENGTH_LONG ).show();
            // The delayed reset disarms the exit, so a press after two seconds counts as a first
            // press again.
            new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000 );

        }
    }


}
