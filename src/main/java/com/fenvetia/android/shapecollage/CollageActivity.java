/*
 * Shows a square collage frame holding a grid layout chosen by intent extras. The user taps a
 * cell, picks a gallery image, edits it in FeatherActivity, and the edited bitmap is placed in
 * that cell as a PhotoSortrView. A tap calls pickFromGallery with a request code that encodes the
 * cell. onActivityResult stores that code in the static mCurrentGrid and starts the editor through
 * handleImage and startFeather. The editor's result, under ACTION_REQUEST_FEATHER, is decoded by
 * loadimage and added to the cell held in mCurrentGrid, which is then reset to 0; so the editor
 * result must follow the pick result that set it. The color, save and share buttons repaint the
 * frame background or render the frame to a JPEG on external storage, then offer to view or share
 * it.
 */
package com.fenvetia.android.shapecollage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.aviary.android.feather.FeatherActivity;
import com.aviary.android.feather.library.utils.DecodeUtils;
import com.aviary.android.feather.library.utils.ImageLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Acts as the click listener for the three toolbar buttons only; grid cells use the separate
 * myListener field so their ids are dispatched apart from the toolbar ids.
 */
public class CollageActivity extends Activity implements MyPhotoInterface,View.OnClickListener
{
	String[]	strMethodNames =  {"One,Two,Three,Four"};
	
	LinearLayout	csCommRectLinLay			= null;
	FrameLayout		csRectangleLay			= null;
	Button			csColorBtn				= null;
	Button			csSaveBtn					= null;
	Button			csShareBtn				= null;
	
	ImageView	csImage1 		= null;
	ImageView	csImage2 		= null;
	ImageView	csImage3 		= null;
	ImageView	csImage4 		= null;
	
	View csSelectedView = null;	
	
	/**
	 * Static, so the last picked frame color is held at class level and outlives this instance
	 * within the process.
	 */
	public	static	int	mColor;
	/**
	 * Side length in pixels of the square frame, set by setLayoutParams as screen width / 1.1; a
	 * 1080 px wide screen gives 981.8, stored as 981 in the layout params.
	 */
	float 	fRecSize 				= 	0;
	
	/**
	 * One view per cell, created once in onCreate; cell n in the row layouts and frame cell n
	 * reuse the same mImgView n.
	 */
	PhotoSortrView mImgView1,mImgView2,mImgView3,mImgView4,mImgView5,mImgView6,mImgView7,mImgView8,mImgView9;
	
	LinearLayout mLLayout1,mLLayout2,mLLayout3,mLLayout4,mLLayout5,mLLayout6,mLLayout7,mLLayout8,mLLayout9;
	FrameLayout mFLayout1,mFLayout2,mFLayout3,mFLayout4,mFLayout5,mFLayout6,mFLayout7,mFLayout8,mFLayout9;
	
	public final	int	ACTION_REQUEST_GALLERY	= 21;
	public final	int	ACTION_REQUEST_CAMERA	= 22;
	public final	int	ACTION_REQUEST_TEXT		= 23;
	public final	int	ACTION_REQUEST_EFFECTS	= 24;
	/**
	 * 0 means no pending cell; 1–9 name a row cell and 11–19 a frame cell. Set from a pick result,
	 * read when the editor result arrives, then reset to 0.
	 */
	public	static	int mCurrentGrid			= 0;
	
	/**
	 * Decode bounds for loadimage, two thirds of the screen; a 1080x1920 screen gives 720x1280.
	 */
	public int imageWidth, imageHeight;
	
	/**
	 * Aviary Specific
	 */
	
	public String LOG_TAG="Tag";

	public  String  mFileName			=   null;
	/**
	 * Absolute path of the file the editor is told to write; set in startFeather just before
	 * launch.
	 */
	public  String  mOutputFilePath;	
	public  FrameLayout 	mFlbknd			=	null;
	public  ImageView 	mFlbkndImgView	=	null;
	
	private static final int EXTERNAL_STORAGE_UNAVAILABLE = 1;
	private String mSessionId;
	/**
	 * Folder returned by createFolders; getNextFileName puts the editor's output file here and
	 * returns null if it does not exist.
	 */
	private File mGalleryFolder;

	private static final String FOLDER_NAME = "velinstapicture";
	/**
	 * Static holder of the most recent bitmap decoded from an editor result.
	 */
	public static Bitmap mSBmp			=null;
	public static Boolean	bIsAppWizAd	=   false;
	private static final String API_KEY = "YOUR_API_KEY";
	
	/**
	 * Kept outside 1–19 so onActivityResult can tell an editor result from a cell pick result.
	 */
	public final int ACTION_REQUEST_FEATHER = 100;
	public final int INVALID_IMAGE = 1000;
	
	public String mCurrentPhotoPath;
	Uri		mUri	=	null;
	public Boolean mShapeCollageFilter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	     super.onCreate(savedInstanceState);
	     
	     // The division by 1.5 truncates toward zero when cast; e.g. 1080/1.5 = 720.
	     DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
	     imageWidth=(int) (displaymetrics.widthPixels/1.5);
	     imageHeight=(int) (displaymetrics.heightPixels/1.5);

	     // The content view must be set before getActivityResources and setSelectedLayout, which
	     // look up views in it.
	     setContentView(R.layout.homelayout);
	     mShapeCollageFilter=false;
	     
	     // Builds a default ad request and loads it into the adview from homelayout.
	     AdView adView = (AdView)this.findViewById(R.id.adview);
	     AdRequest adRequest = new AdRequest.Builder().build();
			
	     adView.loadAd(adRequest);
	   	 
	     // Reset here because the field is static and could still hold a cell from an earlier
	     // instance.
	     mCurrentGrid = 0;
	     getActivityResources();
	     setSelectedLayout();
		  
	     mUri=null;
	     // Every cell view starts without a URI; its bitmap is supplied later through setImage
	     // once the editor returns.
	     mImgView1=new PhotoSortrView(this,mUri);
	     mImgView2=new PhotoSortrView(this,mUri);
	     mImgView3=new PhotoSortrView(this,mUri);
	     mImgView4=new PhotoSortrView(this,mUri);
	     mImgView5=new PhotoSortrView(this,mUri);
	     mImgView6=new PhotoSortrView(this,mUri);
	     mImgView7=new PhotoSortrView(this,mUri);
	     mImgView8=new PhotoSortrView(this,mUri);
	     mImgView9=new PhotoSortrView(this,mUri);	     

	     // Resolved once at creation; startFeather depends on it through getNextFileName.
	     mGalleryFolder = createFolders();
	}

	
	
	/**
	 * Binds the color, save and share buttons to this activity's onClick.
	 */
	public void getActivityResources()
	{
		csColorBtn 	= (Button)findViewById(R.id.stylecolor);
		csSaveBtn 	= (Button)findViewById(R.id.stylesave);
		csShareBtn 	= (Button)findViewById(R.id.styleshare);
		
		csColorBtn.setOnClickListener(this);
		csSaveBtn.setOnClickListener(this);
		csShareBtn.setOnClickListener(this);
	}

	/**
	 * Reads the "position" and "page" extras, turns them into a layout name, inflates it and wires
	 * every cell it contains to myListener.
	 */
	public	void	setSelectedLayout()
	{
		// This must run first because it assigns csRectangleLay, which receives the inflated
		// layout at the end of this method.
		setLayoutParams();
		// With no extras both values stay 0, which selects the layout named "lf01".
		Bundle csBundle = getIntent().getExtras();
		int		iGridPos						=	0;
		int		iPageNo						=	0;
		
		if(csBundle != null)
		{
			iGridPos		= csBundle.getInt("position");
			iPageNo		= csBundle.getInt("page");
		}
		
		// Called outside the try block, so an exception from getStringFromNumber is not caught
		// here.
		Log.v(strTag,"Method Name  : " + getStringFromNumber(iGridPos,iPageNo));
	
		try
		{
			// getIdentifier returns 0 when no layout has that name; inflating 0 throws, the catch
			// logs it, csSelectedView stays null and nothing is added to the frame.
			int resId = getResources().getIdentifier(getStringFromNumber(iGridPos,iPageNo), "layout", getPackageName());
			// Inflated without a parent; it is attached to the frame only at the end of this
			// method.
			csSelectedView = LayoutInflater.from(this).inflate(resId, null);
			// Layouts differ in which cells they contain, so ids missing from the chosen layout
			// give null, which the checks below skip.
			mLLayout1=(LinearLayout)csSelectedView.findViewById(R.id.ll1);
			mLLayout2=(LinearLayout)csSelectedView.findViewById(R.id.ll2);
			mLLayout3=(LinearLayout)csSelectedView.findViewById(R.id.ll3);
			mLLayout4=(LinearLayout)csSelectedView.findViewById(R.id.ll4);
			mLLayout5=(LinearLayout)csSelectedView.findViewById(R.id.ll5);
			mLLayout6=(LinearLayout)csSelectedView.findViewById(R.id.ll6);
			mLLayout7=(LinearLayout)csSelectedView.findViewById(R.id.ll7);
			mLLayout8=(LinearLayout)csSelectedView.findViewById(R.id.ll8);
			mLLayout9=(LinearLayout)csSelectedView.findViewById(R.id.ll9);
			// Only the first four frame cells (fl1–fl4) are looked up.
			mFlbknd=(FrameLayout)csSelectedView.findViewById(R.id.flbknd1);
			mFLayout1=(FrameLayout)csSelectedView.findViewById(R.id.fl1);
			mFLayout2=(FrameLayout)csSelectedView.findViewById(R.id.fl2);
			mFLayout3=(FrameLayout)csSelectedView.findViewById(R.id.fl3);
			mFLayout4=(FrameLayout)csSelectedView.findViewById(R.id.fl4);
						
			if(mLLayout1!=null)
				mLLayout1.setOnClickListener(myListener);
			if(mLLayout2!=null)
				mLLayout2.setOnClickListener(myListener);	
			if(mLLayout3!=null)
				mLLayout3.setOnClickListener(myListener);
			if(mLLayout4!=null)
				mLLayout4.setOnClickListener(myListener);
			if(mLLayout5!=null)
				mLLayout5.setOnClickListener(myListener);
			if(mLLayout6!=null)
				mLLayout6.setOnClickListener(myListener);
			if(mLLayout7!=null)
				mLLayout7.setOnClickListener(myListener);
			if(mLLayout8!=null)
				mLLayout8.setOnClickListener(myListener);	
			if(mLLayout9!=null)
				mLLayout9.setOnClickListener(myListener);
			//Feather Editor
			if(mFLayout1!=null)
				mFLayout1.setOnClickListener(myListener);
			if(mFLayout2!=null)
				mFLayout2.setOnClickListener(myListener);
			if(mFLayout3!=null)
				mFLayout3.setOnClickListener(myListener);
			if(mFLayout4!=null)
				mFLayout4.setOnClickListener(myListener);
		}
		catch	(Exception e)
		{
			Log.v(strTag,"Exception occured");
		}
		// Skipped when inflation failed, leaving the square frame empty.
		if(csSelectedView	!=	null)
			csRectangleLay.addView(csSelectedView);
	}
	
	/**
	 * Forces the frame to a square of fRecSize by fRecSize pixels by rewriting its existing layout
	 * params.
	 */
	public void setLayoutParams()
	{
		DisplayMetrics csMetrics 		= getResources().getDisplayMetrics();
		fRecSize = (float) (csMetrics.widthPixels/1.1);
		
		csRectangleLay = (FrameLayout)findViewById(R.id.rectangleLay);
		ViewGroup.LayoutParams csParams = csRectangleLay.getLayoutParams();
 
		csParams.width 	= (int) fRecSize;
		csParams.height = (int) fRecSize;
 
		csRectangleLay.setLayoutParams(csParams);
	}

	/**
	 * Maps page 0–3 to "lf0"–"lf3" and appends position + 1; page 2, position 3 gives "lf2" + "4"
	 * = "lf24". Any other page falls back to "lf0", and a position of 9 or more gets no suffix,
	 * e.g. "lf1".
	 */
	public String	getStringFromNumber(int iNumber,int iPageNo)
	{
		String[]	strNamesArr		= {"1","2","3","4","5","6","7","8","9"};
		String		strName			="lf0";
		if	(iPageNo == 0)
			strName					="lf0";
		else if	(iPageNo == 1)
			strName					="lf1";
		else if	(iPageNo == 2)
			strName					="lf2";
		else if	(iPageNo == 3)
			strName					="lf3";
		if	(iNumber < strNamesArr.length)
			strName					+=strNamesArr[iNumber];
		return	strName;
	}
	
	public	void	disableShapeCollageFilter()
	{
		// Flag set by pickFromGallery from the request code: true for frame cells, false for row
		// cells.
		this.mShapeCollageFilter	=	false;
	}
	
	public	void	enableShapeCollageFilter()
	{
		this.mShapeCollageFilter	=	true;
	}
	
	 /**
	  * Maps cell ids to request codes: row cell lln becomes n (1–9) and frame cell fln becomes 10
	  * + n (11–14).
	  */
	 View.OnClickListener myListener = new View.OnClickListener()
	 {
		 
        public void onClick(View v)
        {
           //Picks an image from the gallery for the clicked cell
           switch (v.getId())
           {

              case R.id.ll1:
            	 Log.v(strTag, "Lay 1 clicked");
            	 pickFromGallery(1);
                 break;
              case R.id.ll2:
                 Log.v(strTag, "Lay 2 clicked");
                 pickFromGallery(2);
                 break;
              case R.id.ll3:
                 Log.v(strTag, "Lay 3 clicked");
                 pickFromGallery(3);
                 break;
              case R.id.ll4:
                 Log.v(strTag, "Lay 4 clicked");
                 pickFromGallery(4);
                 break;
              case R.id.ll5:
                 Log.v(strTag, "Lay 5 clicked");
                 pickFromGallery(5);
                 break;
              case R.id.ll6:
                 Log.v(strTag, "Lay 6 clicked");
                 pickFromGallery(6);
                 break;
              case R.id.ll7:
                  Log.v(strTag, "Lay 4 clicked");
                  pickFromGallery(7);
                  break;
              case R.id.ll8:
                  Log.v(strTag, "Lay 5 clicked");
                  pickFromGallery(8);
                  break;
              case R.id.ll9:
                  Log.v(strTag, "Lay 6 clicked");
                  pickFromGallery(9);
                  break;
              case R.id.fl1:
                  Log.v(strTag, "Lay 1 clicked");
                  enableShapeCollageFilter();
                  pickFromGallery(11);
                  break;
              case R.id.fl2:
                  Log.v(strTag, "Lay 1 clicked");
                  enableShapeCollageFilter();
                  pickFromGallery(12);
                  break;
              case R.id.fl3:
                  Log.v(strTag, "Lay 1 clicked");
                  enableShapeCollageFilter();
                  pickFromGallery(13);
                  break;
              case R.id.fl4:
                  Log.v(strTag, "Lay 1 clicked");
                  enableShapeCollageFilter();
                  pickFromGallery(14);
                  break;
           }
        }
     };
	
	@Override
	public void onClick(View v)
	{
		// Handles the toolbar buttons registered in getActivityResources.
		switch (v.getId())
		{
		case R.id.stylecolor:
			// The picker opens at red; confirming stores the color in mColor and paints the frame
			// background, cancelling leaves both unchanged.
			AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, Color.RED, new AmbilWarnaDialog.OnAmbilWarnaListener()
			{
	
				@Override
				public void onOk(AmbilWarnaDialog dialog, int color)
				{
					mColor=color;
					csRectangleLay.setBackgroundColor(mColor);
				}
	
				@Override
				public void onCancel(AmbilWarnaDialog dialog)
				{
					// cancel was selected by the user
				}
			});

			dialog.show();
			break;
		case R.id.stylesave:
			// Both save and share go through captureScreen; the flag only decides what follows a
			// successful save.
			captureScreen(false);
			break;  
		case R.id.styleshare:
			captureScreen(true);
			break;  
		}	
	}
	
	/**
	 * This method allows to pick a image of your choice from a gallery
	 */
	private void pickFromGallery( int value )
	{
		// Codes above 10 come from frame cells, so the flag is set for them and cleared for row
		// cells.
		if(value>10) //one more layer,
		{
			enableShapeCollageFilter();
		}
		else
		{
			disableShapeCollageFilter();
		}
		//Create an Intent with action as ACTION_GET_CONTENT
		Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Launching the Intent
		Intent chooser = Intent.createChooser(intent," Choose a Picture ");
		// The cell's code is used as the request code so the result can be routed back to that
		// cell.
		startActivityForResult(chooser,value);
	}


	
	/**
	 * 
	 * Callback for the activity chooser dialog
	 * 
	 */
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
	    Log.v("TAG","PSA > Inside onActivityResult ");
		//Check if the result is OK
		if ( resultCode == RESULT_OK )
		{
			switch(requestCode) 
		      { 
		         case 1: 
		         case 2:
		         case 3:
		         case 4:
		         case 5:
		         case 6: 
		         case 7:
		         case 8: 
		         case 9:
		            // Receiving Action
		             mCurrentGrid = requestCode;
		             handleImage( data.getData() );
		             break; 

		         case 10: 
		         case 11: 
		         case 12:
		         case 13: 
		         case 14:
		         case 15: 
		         case 16:
		         case 17: 
		         case 18:
		         case 19:
		             // Same as the row cells: remember the frame cell, then send the image to the
		             // editor.
		             mCurrentGrid = requestCode;
		             handleImage( data.getData() );
		             break; 		          
		        
		         // Editor result: decode the returned image and place it in the cell remembered in
		         // mCurrentGrid.
		         case ACTION_REQUEST_FEATHER:
		        		 
		        	 if ( data != null ) {
		                 // result extras from the editor
		                 Bundle res = data.getExtras();
		                 if( res != null )
		                 {
		                   res.getBoolean( "bitmap-changed" );
		               }
		             }
		        	 // Decoded within imageWidth by imageHeight; a null bitmap skips placement and
		        	 // leaves mCurrentGrid set.
		        	 mSBmp=loadimage( data.getData());
		             if(mSBmp!=null)
		             {
				             // Codes 1–9 fill the row layouts; 10 and 0 match neither branch, so
				             // nothing is placed.
				             if(mCurrentGrid > 0 && mCurrentGrid<10) //standard one layer
					         {
							   switch(mCurrentGrid)
							   {
								   // The cell's reusable view is added to the cell, given the new
								   // bitmap, then asked to load it with this activity passed in.
								   case 1 : mLLayout1.addView(mImgView1); 								   
								   			mImgView1.setImage(mSBmp);
								   			mImgView1.loadImages(this);
											break; 
										
								   case 2 : mLLayout2.addView(mImgView2); 								   
								   			mImgView2.setImage(mSBmp);
								   			mImgView2.loadImages(this);								   
											break;
								   
						 		   case 3 : mLLayout3.addView(mImgView3); 								   
								   			mImgView3.setImage(mSBmp);
								   			mImgView3.loadImages(this);								   
											break;
								   
								   case 4 : mLLayout4.addView(mImgView4); 								   
								   			mImgView4.setImage(mSBmp);
								   			mImgView4.loadImages(this);								   
											break;
								   
								   case 5 : mLLayout5.addView(mImgView5); 								   
								   			mImgView5.setImage(mSBmp);
								   			mImgView5.loadImages(this);								   
											break;
								   
								   case 6 : mLLayout6.addView(mImgView6); 								   
								   			mImgView6.setImage(mSBmp);
								   			mImgView6.loadImages(this);								   
											break;
								  
								   case 7 : mLLayout7.addView(mImgView7); 								   
								   			mImgView7.setImage(mSBmp);
								   			mImgView7.loadImages(this);								   
											break;
								   
								   case 8 : mLLayout8.addView(mImgView8); 								   
								   			mImgView8.setImage(mSBmp);
								   			mImgView8.loadImages(this);								   
											break;
								   
						 		   case 9 : mLLayout9.addView(mImgView9); 								   
								   			mImgView9.setImage(mSBmp);
								   			mImgView9.loadImages(this);								   
											break;
								  	}
							   // Cleared so a later editor result cannot reuse this cell.
							   mCurrentGrid = 0;
							 }
					         else if(mCurrentGrid > 10 && mCurrentGrid<20 ) //Feather Editor
					         {					        	
							   switch(mCurrentGrid)
							   {
								   case 11 : mFLayout1.addView(mImgView1); 								   
								   			mImgView1.setImage(mSBmp);
								   			mImgView1.loadImages(this);
											break; 
										
								   case 12 : mFLayout2.addView(mImgView2); 								   
								   			mImgView2.setImage(mSBmp);
								   			mImgView2.loadImages(this);								   
											break;
								   
						 		   case 13 : mFLayout3.addView(mImgView3); 								   
								   			mImgView3.setImage(mSBmp);
								   			mImgView3.loadImages(this);								   
											break;
								   
								   case 14 : mFLayout4.addView(mImgView4); 								   
								   			mImgView4.setImage(mSBmp);
								   			mImgView4.loadImages(this);								   
											break;
								   
								   case 15 : mLLayout5.addView(mImgView5); 								   
								   			mImgView5.setImage(mSBmp);
								   			mImgView5.loadImages(this);								   
											break;
								   
								   case 16 : mLLayout6.addView(mImgView6); 								   
								   			mImgView6.setImage(mSBmp);
								   			mImgView6.loadImages(this);								   
											break;
								   									   									   
								   case 17 : mLLayout7.addView(mImgView7); 								   
								   			mImgView7.setImage(mSBmp);
								   			mImgView7.loadImages(this);								   
											break;
								   
								   case 18 : mLLayout8.addView(mImgView8); 								   
								   			mImgView8.setImage(mSBmp);
								   			mImgView8.loadImages(this);								   
											break;
								   
						 		   case 19 : mLLayout9.addView(mImgView9); 								   
								   			mImgView9.setImage(mSBmp);
								   			mImgView9.loadImages(this);								   
											break;
								}
							   mCurrentGrid = 0;
							 }						
		            }//bitmap null		             
		        	 break;
		      }
	    }
		
	}
	
	/**
	 * Decodes the URI through DecodeUtils, bounded by imageWidth and imageHeight, with a fresh
	 * ImageSizes object passed to the decoder.
	 */
	public Bitmap loadimage(Uri uri)
	 {
	     ImageLoader.ImageSizes	objImgSize		= new ImageLoader.ImageSizes();
	 	return	DecodeUtils.decode(this, uri, imageWidth, imageHeight, objImgSize);
	 }
	 /**
	  * Queries the content resolver and returns the DATA column of the first row; when no provider
	  * answers, the URI's own path is returned.
	  */
	 private String getRealPathFromURI(Uri contentURI)
	 {
	     Cursor cursor = this.getContentResolver().query(contentURI, null, null, null, null);
	     if (cursor == null)
	     { // No content provider for this uri, use its path
	         return contentURI.getPath();
	     } else
	     {
	         cursor.moveToFirst();
	         int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
	         return cursor.getString(idx);
	     }
	 }
	 /**
	  * Every picked image goes to the editor first; nothing is placed until its result returns.
	  */
	 private void handleImage(Uri selectedImage)
	 {
	     startFeather( selectedImage );
	 }
	
	/**
	 * Renders the frame through its drawing cache into a bitmap, saves it as a JPEG, registers it
	 * with the media scanner, and then either shows the view/share dialog or opens the share
	 * chooser.
	 */
	private void captureScreen(Boolean bIsDirectShare) {

		    View v = csRectangleLay;
		    Boolean bIsFileSaveSuccess	=	true;
		    v.setDrawingCacheEnabled(true);
		    Bitmap mergedImages = null;
		    try
		    {
		    	// The bitmap has to be made while the cache is enabled; a null cache, as with a
		    	// zero-sized view, makes createBitmap throw, leaving mergedImages null so nothing
		    	// is saved.
		    	mergedImages = Bitmap.createBitmap(v.getDrawingCache());
		    }
		    catch(NullPointerException e)
		    {
		    	e.printStackTrace();
		    }

		    v.setDrawingCacheEnabled(false);
		    if(mergedImages != null)
		    {
			    String	strRootDir	=	Environment.getExternalStorageDirectory().toString();
			    
			    File myDir = new File(strRootDir + PhotoGridInterface.IMAGE_SAVE_FOLDER_NAME);      
			    myDir.mkdirs();
			    // Names are unique only to the second; a second save within the same second
			    // deletes and replaces the earlier file.
			    String strTimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			    String fname = PhotoGridInterface.IMAGE_FILE_PREFIX+ strTimeStamp +".jpg";
			    File file = new File (myDir, fname);
			    if (file.exists ()) file.delete (); 
			    try
			    {
			           FileOutputStream out = new FileOutputStream(file);
			           // JPEG at quality 90; any failure in opening or writing clears the success
			           // flag and shows a toast instead.
			           mergedImages.compress(Bitmap.CompressFormat.JPEG, 90, out);
			           out.flush();
			           out.close();
			    }
			    catch(Exception e)
			    {
			           e.printStackTrace();
			           bIsFileSaveSuccess	=	false;
			           Toast.makeText(getApplicationContext(), "Error in Image Save", Toast.LENGTH_SHORT).show();
			    }
			    
			    if(bIsFileSaveSuccess)
			    {
			    	// Stored in the field because shareImage reads the path from there rather than
			    	// taking a parameter.
			    	mCurrentPhotoPath = file.getAbsolutePath();
			    	this.galleryAddPic(mCurrentPhotoPath);
			    	if(bIsDirectShare	==	false)
			    	{
			    		showAlertSuccess(mCurrentPhotoPath);
			    	}
			    	else
			    	{
			    		shareImage();
			    	}
			    }
		   }
	}
	
	
	/**
	 * Broadcasts a media scanner request for the file so gallery apps can list the saved image.
	 */
	private void galleryAddPic(String mCurrentPhotoPath) 
	{
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    File f = new File(mCurrentPhotoPath);
	    Uri contentUri = Uri.fromFile(f);
	    mediaScanIntent.setData(contentUri);
	    this.sendBroadcast(mediaScanIntent);
	}
	
	/**
	 * Shares the file at mCurrentPhotoPath, so it must run after a successful save has set that
	 * path.
	 */
	public void shareImage()
	{
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		Uri screenshotUri = Uri.fromFile(new File(mCurrentPhotoPath));
        sharingIntent.setType("image/jpg");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        startActivity(Intent.createChooser(sharingIntent, "Share image using"));
	}
	
	/**
	 * The positive button opens the saved file in an image viewer; the negative button shares it
	 * through shareImage.
	 */
	public void showAlertSuccess(final String mCurrentPhotoPath)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(PhotoGridInterface.APP_NAME);
		alertDialogBuilder
		
			.setMessage("The image is saved in the folder. Do you want to View/Share?")
			.setCancelable(true)
			
			.setPositiveButton("View",new DialogInterface.OnClickListener() 
			{
					public void onClick(DialogInterface dialog,int id) 
					{
						Intent intent = new Intent();
						File f=new File(mCurrentPhotoPath);
						Uri contentUri = Uri.fromFile(f);
						intent.setAction(Intent.ACTION_VIEW);
				        intent.setDataAndType(contentUri, "image/*");
				        startActivity(intent);
					}			
			})
			
			.setNegativeButton("Share",new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,int id) 
				{				
					shareImage();		
				}			
			});
		
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
	}
	
	/**
	 * Decodes in two passes: the first reads only the image size, the second decodes with a sample
	 * size from calculateInSampleSize so large files are scaled down while decoding.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res,String path, int reqWidth, int reqHeight) 
	{
	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(path, options);
	            
	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	        
	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeFile(path, options);
	}
	
	/**
	 * Example: a 4000x3000 image with a 1000x1000 request gives heightRatio round(3.0) = 3 and
	 * widthRatio round(4.0) = 4; the smaller, 3, is returned, decoding to about 1333x1000. Images
	 * within the request keep 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) 
	{
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	        
	    if (height > reqHeight || width > reqWidth) 
	    {
	        // Calculate ratios of height and width to requested height and width
	        final int heightRatio = Math.round((float) height/ (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);
	        
	        // Choose the smallest ratio as inSampleSize value, this will guarantee
	        // a final image with both dimensions larger than or equal to the
	        // requested height and width.
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    return inSampleSize;
	}  
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// bIsAppWizAd is static, so after the first resume in a process it stays true for every
		// later instance.
		if ( !bIsAppWizAd ) 
		{
			bIsAppWizAd	=	true;		
		}
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	 
	  /**
	   * Chooses the base folder: external storage root before FROYO, otherwise the public Pictures
	   * folder. It returns the FOLDER_NAME subfolder if it exists or can be created; otherwise, or
	   * when the base is null, it returns the storage root.
	   */
	  private File createFolders()
	  {
	        File baseDir;
	        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO )
	        {
	            baseDir = Environment.getExternalStorageDirectory();
	        }
	        else
	        {
	            baseDir = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES );
	        }
	        if ( baseDir == null )
	        {
	            return Environment.getExternalStorageDirectory();
	        }
	        Log.d( LOG_TAG, "Pictures folder: " + baseDir.getAbsolutePath() );
	        File aviaryFolder = new File( baseDir, FOLDER_NAME );
	        if ( aviaryFolder.exists() )
	        {
	            return aviaryFolder;
	        }
	        if ( aviaryFolder.mkdirs() )
	        {
	            return aviaryFolder;
	        }
	        return Environment.getExternalStorageDirectory();
	    }
	 
	 /**
	  * Builds the dialog that startFeather requests through showDialog when storage is not
	  * mounted; other ids go to the default handling.
	  */
	 @Override
	 protected Dialog onCreateDialog( int id )
	 {
	     if ( id == EXTERNAL_STORAGE_UNAVAILABLE )
	     {
	         return new AlertDialog.Builder( this ).setTitle( android.R.string.dialog_alert_title ).setMessage(
	           "External storage is unavailable" ).create();
	     }
	     return super.onCreateDialog( id );
	 }
	 /**
	  * True only for MEDIA_MOUNTED; any other state, read-only mounting included, returns false.
	  */
	 private boolean isExternalStorageAvailable()
	  {
	      String state = Environment.getExternalStorageState();
	      if( Environment.MEDIA_MOUNTED.equals( state ) )
	      {
	          return true;
	      }

	      return false;
	  }
	 /**
	  * Always returns the same file name inside mGalleryFolder, so each edit's output replaces the
	  * previous one; returns null if the folder is missing.
	  */
	 private File getNextFileName()
	 {
	     // if the images folder is valid
	     if ( mGalleryFolder != null && mGalleryFolder.exists() )
	     {
	         // create the cache filename
	         File file = new File(mGalleryFolder, "enicmcache.jpg" );
	         return file;
          }
	     return null;
	  }
	  /**
	   * Checks storage, picks the output file and launches FeatherActivity with the source URI,
	   * output file URI, JPEG format at quality 90, and a size limit; the result returns under
	   * ACTION_REQUEST_FEATHER.
	   */
	  private void startFeather( Uri uri )
	  {
	      Log.d( LOG_TAG, "uri: " + uri );
	      if ( !isExternalStorageAvailable() )
	      {
	          showDialog( EXTERNAL_STORAGE_UNAVAILABLE );
	          return;
	      }
	      else
	      {
	          // A null file means the gallery folder is missing, and an alert is shown instead of
	          // launching.
	          File file = getNextFileName();
	          if ( null != file )
	          {
	              mOutputFilePath = file.getAbsolutePath();
	              Intent newIntent = new Intent( this, FeatherActivity.class );
	              // set the source image uri
	              newIntent.setData( uri );
	              // pass the uri of the destination image file
	              newIntent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.parse( "file://" + mOutputFilePath ) );
	              // format of the destination image
	              newIntent.putExtra( "output-format", Bitmap.CompressFormat.JPEG.name() );
	              // output format quality
	              newIntent.putExtra( "output-quality", 90);
	              DisplayMetrics displaymetrics = new DisplayMetrics();
	              getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	              // This local shadows the field; the longer screen side divided by 1.2 is the
	              // limit, e.g. 1920 / 1.2 = 1600.
	              int imageWidth = Math.max(displaymetrics.widthPixels, displaymetrics.heightPixels);
	              imageWidth/=1.2f;
	              newIntent.putExtra( "max-image-size",imageWidth);
	              newIntent.putExtra( "save-on-no-changes", true);
	              startActivityForResult ( newIntent,ACTION_REQUEST_FEATHER);
	             
	          }
	          else
	          {
	              new AlertDialog.Builder( this ).setTitle( android.R.string.dialog_alert_title ).setMessage(
	                "Failed to create a new File" ).show();
	          }
	       }
	  }
}
