/*
 * Shows a tabbed, swipeable set of grid thumbnails and opens CollageActivity with the chosen page
 * and cell. onCreate builds everything in order: getActivityResources measures the screen and
 * creates the dot indicators, AddChildsAndImages fills csPagerChilds with drawable ids per page
 * and csTabNamesList with tab labels, then the pager adapter, page listener and action bar tabs
 * are attached. MyPagerAdapter makes one three-column GridView per page, each backed by a
 * MyGridAdapter reading that page's ids from csPagerChilds. Tabs, indicator dots and swipes all
 * move the same ViewPager, and onResume alternates between loading and showing an interstitial ad.
 */
package com.fenvetia.android.shapecollage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class SherlockTab extends SherlockActivity implements
		ActionBar.TabListener,MyPhotoInterface {
 
	ViewPager csViewPager                     = null;
	/**
	 * One Integer array of drawable ids per page; the list index is both the pager page and the
	 * tab index, so it must stay in step with csTabNamesList.
	 */
	ArrayList<Integer []> csPagerChilds     = null;
	ArrayList<String> csTabNamesList          = null;
	DisplayMetrics csDispMetrics            = null;
	/**
	 * Screen size in pixels, set in getActivityResources; a third of fScreenWidth is the cell size
	 * and column width in every grid.
	 */
	float fScreenWidth                        = 0,
			   fScreenHeight                      = 0;
	public static Boolean bIsAppwizAd1          = false;
    
	private  String  MY_INTERSTITIAL_UNIT_ID  =  "YOUR_INTERSTITIAL_AD_UNIT_ID";
	
	// Interstitial ad object.
	private  InterstitialAd     interstitial;
	
	/**
	 * Toggled on each onResume so the interstitial is offered on every second resume; onCreate
	 * clears it so the first resume only starts a load.
	 */
	public   Boolean bIsFirstTimeSkipAd  =  true;
	
	// Pager Slider indicator  -------------
	ArrayList<ImageView> csIndicatorList = null;
	/**
	 * Holds the dots made in getSliderIndicators, so it must be looked up before they are added.
	 */
	LinearLayout csIndicatorLayout       = null;
	//------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpageslay);
		bIsFirstTimeSkipAd =  false;
			if ( getSupportActionBar() != null )
			  {	 
		            setTitle("Select Grid");
		           getSupportActionBar().setIcon(R.drawable.topcolor);
				   // Get activity Resources
				   getActivityResources();
				   // Needs csPagerChilds and csTabNamesList, which getActivityResources creates,
				   // so this call order must hold.
				   AddChildsAndImages();
				   setAdapter();
				   setPageChangeListener();
				   addTabs();
			  }
			else
			  {
                 // Without an action bar, the pager, tabs and indicators are not built, and only
                 // the ad below is set up.
                 Toast.makeText(getApplicationContext(), "Action bar null", Toast.LENGTH_LONG).show();
			  }
			
			// Create the interstitial.
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(MY_INTERSTITIAL_UNIT_ID);

			// Create ad request.
			AdRequest adRequest = new AdRequest.Builder().build();

			// Begin loading your interstitial.
			interstitial.loadAd(adRequest);
	
	}
	
	@Override
	public void onResume()
	{
		 super.onResume();
		 Log.v("RTAG","Inside onResume Value:"+bIsFirstTimeSkipAd);
		  // A shown interstitial is used up, so a skipped resume loads the next one.
		  if(bIsFirstTimeSkipAd)
		  {
			   // Trace: onCreate sets the flag false, so the first resume takes the else branch
			   // (sets true, loads); returning from CollageActivity takes this branch, shows the
			   // ad if ready and sets the flag false again.
			   if(interstitial.isLoaded())
				   interstitial.show();
			   bIsFirstTimeSkipAd  =  false;
		  }
		  else
		  {
           bIsFirstTimeSkipAd  =  true;
           // Skips a new request while an ad is already loaded or in flight, so repeated resumes
           // don't stack loads.
           if(!interstitial.isLoaded() && !interstitial.isLoading())
        	   interstitial.loadAd(new AdRequest.Builder().build());
		  }
	    
	}
    
	public void getActivityResources()
	{
		// Switches the action bar to tab navigation so the tabs added later in addTabs are shown.
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		csDispMetrics = getResources().getDisplayMetrics();
		getScreenDiagonal(csDispMetrics);
		csViewPager         = (ViewPager)findViewById(R.id.myPager);
		// for Indicator
		csIndicatorLayout = (LinearLayout) findViewById(R.id.pagerIndicatorLay);
		// Created here because AddChildsAndImages, called next from onCreate, appends to them.
		csPagerChilds   = new ArrayList<Integer []>();
		csTabNamesList  = new ArrayList<String>();
	    // Read before setAdapter, so the grid views size their cells from the real screen width.
	    fScreenHeight   = csDispMetrics.heightPixels;
	    fScreenWidth    = csDispMetrics.widthPixels;
	   
		// for image indicator
		getSliderIndicators();
	
	}
	
	public float getScreenDiagonal(DisplayMetrics csMetrics)
	{
		// Converts pixels to inches on each axis with the reported dpi, then applies Pythagoras:
		// 1080 px at 360 xdpi is 3 in and 1440 px at 360 ydpi is 4 in, giving 5 in.
		return (float) Math.sqrt(Math.pow(csMetrics.widthPixels/csMetrics.xdpi, 2)+Math.pow(csMetrics.heightPixels/csMetrics.ydpi, 2));
	}

	
	public void AddChildsAndImages()
	{
		 int iLoop  =  0;
		 Integer [] csImages  =  new Integer[iFirstPageLength]; 
		 for(iLoop=1;iLoop<=csImages.length;iLoop++)
		 {
		   // Looks up drawables named by page prefix and 1-based index, e.g. page 0 item 3 is
		   // "tf03"; a name with no drawable gives id 0 from getIdentifier.
		   csImages[iLoop-1]   = getResources().getIdentifier("tf0"+iLoop,"drawable",getPackageName());
		 }
		 
		 // The second page has 8 cells, so its names run from tf11 to tf18.
		 Integer [] csImages1  =  new Integer[iSecondPageLength];
		 for(iLoop=1;iLoop<=csImages1.length;iLoop++)
		  {
			  csImages1[iLoop-1]   = getResources().getIdentifier("tf1"+iLoop,"drawable",getPackageName());
		  }
		 
		 Integer [] csImages2  =  new Integer[iThirdPageLength];
		 for(iLoop=1;iLoop<=csImages2.length;iLoop++)
		  {
			  csImages2[iLoop-1]   = getResources().getIdentifier("tf2"+iLoop,"drawable",getPackageName());
		  }
		 
		 Integer [] csImages3  =  new Integer[iFourthPageLength];
		 for(iLoop=1;iLoop<=csImages3.length;iLoop++)
		  {
			  csImages3[iLoop-1]   = getResources().getIdentifier("tf3"+iLoop,"drawable",getPackageName());
		  }
		 
		 // Add order fixes the page index, 0 to 3, matching the label order below and the tab
		 // order in addTabs.
		 csPagerChilds.add(csImages);
		 csPagerChilds.add(csImages1);
		 csPagerChilds.add(csImages2);
		 csPagerChilds.add(csImages3);
	     csTabNamesList.add("2 to 4");
		 csTabNamesList.add("5 to 9");
		 csTabNamesList.add("1");
		 csTabNamesList.add("2");
		 
	}
	
	
	/**
	 * Called from onCreate once the pager has its adapter, so that selecting a tab moves the pager.
	 */
	public void addTabs()
	{
		ActionBar.Tab csTab           = null;
		int iLoop  = 0;
		for(iLoop = 0;iLoop<csTabNamesList.size();iLoop++)
		{
			csTab       = getSupportActionBar().newTab();
			csTab.setText(csTabNamesList.get(iLoop));
			csTab.setTabListener(this);
			getSupportActionBar().addTab(csTab);
		}
		
	}
	
	public void setAdapter()
	{
		MyPagerAdapter csAdapter  =  new MyPagerAdapter();
		csViewPager.setAdapter(csAdapter);
		csViewPager.setCurrentItem(0);
	}
	
	
	public void getSliderIndicators()
	{
		 csIndicatorList     = new ArrayList<ImageView>();
	     // One dot per page; iNumberOfPages is 4, the same as the number of arrays added to
	     // csPagerChilds.
	     for(int iLoop=0;iLoop<iNumberOfPages;iLoop++)
	     {
          ImageView csImage             =  new ImageView(SherlockTab.this);
          // 16x16 dots with 8 side margins, all in raw pixels rather than dp.
          LinearLayout.LayoutParams csParams =  new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(16,16));
          csParams.setMargins(8, 0, 8, 0);
          csImage.setLayoutParams(csParams);
          csImage.setBackgroundResource(R.drawable.white_indicator);
          // The tag is the page index as an Integer, read back by csClickListener and
          // onPageSelected.
          csImage.setTag(iLoop);
          csImage.setOnClickListener(csClickListener);
          csIndicatorLayout.addView(csImage);
          csIndicatorList.add(csImage);
	     }
	}
	
	
	public View.OnClickListener csClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				 // Tapping a dot jumps the pager to that page, which then fires onPageSelected to
				 // recolor the dots.
				 int iTag = (Integer)v.getTag();
				 if(csViewPager != null)
				 {
				  csViewPager.setCurrentItem(iTag);
				 }
		}
	}; // end Onclick
	
	
	
	public void setPageChangeListener()
	{
		
		csViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Paints the dot whose tag equals the selected page green and every other dot
				// white; a position past the dot count leaves the dots unchanged.
				if(csIndicatorList != null && position<csIndicatorList.size())
				{
				   for(ImageView csImage:csIndicatorList)
				   {
					  int  iTag  = (Integer)csImage.getTag();
					  if(iTag == position)
					  {
						 csImage.setBackgroundResource(R.drawable.green_indicator); 
					  }
					  else
					  {
						 csImage.setBackgroundResource(R.drawable.white_indicator); 
					  }
				   }
				}	
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		 // Reads the position from the bar's selected tab; the tab index equals the page index
		 // because tabs and pages are added in the same order.
		 csViewPager.setCurrentItem(getSupportActionBar().getSelectedTab().getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	
      // Grid Adapter  ---------------------- 
		public  class MyGridAdapter extends BaseAdapter
		{
			
			int iPage              = 0;
			/**
			 * Filled in getCount, which the GridView calls before getView, so getView depends on
			 * that order.
			 */
			Integer [] csArray     = null;
			
			public MyGridAdapter(int page) {
				super();
				iPage = page;
			}
			
			@Override
			public int getCount() {
				csArray     =  csPagerChilds.get(iPage);
				return csArray.length;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater  =  (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				// A fresh view is inflated for every cell rather than reusing convertView.
				View csView              =  inflater.inflate(R.layout.pagersdesign, null);
				ImageView csImage        =  (ImageView)csView.findViewById(R.id.PagerImageView);
				csImage.setBackgroundResource(csArray[position]);
				ViewGroup.LayoutParams csParams  =  csImage.getLayoutParams();
				// Each cell is square at a third of the screen width, e.g. 360x360 px on a 1080 px
				// wide screen, matching the column width set in setGridViewWithTag.
				csParams.height                  =  (int)(fScreenWidth/3);  
				csParams.width                   =  (int)(fScreenWidth/3);
				csImage.setLayoutParams(csParams);
			    return csView;
			}

			
		}// end MyGrid Adapter
    
		// Pager View Adapter --------------------------------
		public class MyPagerAdapter extends PagerAdapter
		{
			
			
			@Override
			public int getCount() {
				// Four pages, one per array in csPagerChilds.
				return csPagerChilds.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the GridView itself as the page key, so an identity
				// check is enough.
				return view == object;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View)object);
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				 GridView  csGridView    = new GridView(SherlockTab.this);
				 csGridView              = setGridViewWithTag(csGridView,position);
				 MyGridAdapter csAdap   =  new MyGridAdapter(position);
		     	 csGridView.setAdapter(csAdap);
		     	 // Adds the grid to csViewPager, the same ViewPager that is passed in as
		     	 // container.
		     	 csViewPager.addView(csGridView);
				 return csGridView;
			}
			
		public GridView setGridViewWithTag(GridView csGridView,int iTagValue)
			{
			 	// Three columns, each a third of the screen width, so a 9-image page forms a 3x3
			 	// grid and the 8-image page leaves one empty slot.
			 	csGridView.setNumColumns(3);
			 	csGridView.setGravity(Gravity.CENTER);
			 	csGridView.setColumnWidth((int)(fScreenWidth/3));
			 	// The page index is stored as a String here and parsed back to an int in
			 	// csGridListener.
			 	csGridView.setTag(String.valueOf(iTagValue));
			  	csGridView.setOnItemClickListener(csGridListener);
			  	csGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			  	csGridView.setPadding(5, 5, 5, 5);
			  	csGridView.setCacheColorHint(Color.TRANSPARENT);
			  	csGridView.setVerticalSpacing(25);
			  	csGridView.setHorizontalSpacing(25);
			  	
			  	return csGridView;
			}	
			
			
			AdapterView.OnItemClickListener csGridListener  =  new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				
			         Log.v(strTag,"Grid Tag value  : "+parent.getTag() +" Grid Position   : "+position);
			         String strPage  =(String)parent.getTag();
			         // Example: the third cell of the "5 to 9" tab gives page 1 and position 2,
			         // and CollageActivity receives them as the "page" and "position" extras.
			         int iPage = Integer.parseInt(strPage);
			         Intent csIntent = new Intent(SherlockTab.this,CollageActivity.class);
					 csIntent.putExtra("position", position);
					 csIntent.putExtra("page", iPage);
					 startActivity(csIntent);
				}
			};
			
			
		}  // end myPage Adapter
	

}
