/*
 * Shows a set of medical-record images as swipeable full-screen pages, with an indicator line of
 * text above them. onCreate reads parallel arrays of image URLs, thumbnail URLs and upload types
 * from the launching Intent, looks up the report id of the attachment named by EXTRA_IMAGE_ID, and
 * hands all of it to an inner FragmentStatePagerAdapter that builds one ImageDetailFragment per
 * page. The current page is saved on recreation and restored after the adapter is set. Back
 * presses and results from a screen started with request code 101 decide the result code this
 * activity returns to its caller.
 */
package com.jalvirix.ui.activity.records;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.dao.MedicalRecordAttachDao;
import com.jalvirix.common.AppConfig;
import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.entities.MedicalRecordAttach;
import com.jalvirix.ui.base.BaseActivity2;
import com.jalvirix.ui.view.CustomViewPager;

public class ImagePagerActivity extends BaseActivity2
{

    private static final String TAG4 = "ImagePagerActivity";
    private static final String KEY_STATE_POSITION = "STATE_POSITION";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    /**
     * The thumbnail and upload-type arrays are indexed by the same position as the image URL
     * array, so each must be at least as long as the array passed under EXTRA_IMAGE_URLS.
     */
    public static final String EXTRA_IMAGE_THUMBNAIL = "iamge_thumbnail";
    public static final String  EXTRA_IMAGE_UPLOAD_TYPE="image_uploadtype";
    public static final String  EXTRA_IMAGE_ID = "image_id";
    public static final String  EXTRA_IMAGE_URLS = "image_urls";

    CustomViewPager viewPager;
    TextView indicator;
    int pagerPosition;
    String currentUrl = "";

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView( R.layout.image_detail_pager );

        // Defaults to the first page when the extra is absent.
        pagerPosition = getIntent().getIntExtra( EXTRA_IMAGE_INDEX, 0 );
        String[] imageUrls = getIntent().getStringArrayExtra( EXTRA_IMAGE_URLS );
        String[] thumbnailUrls = getIntent().getStringArrayExtra( EXTRA_IMAGE_THUMBNAIL );
        String[] uploadTypes = getIntent().getStringArrayExtra( EXTRA_IMAGE_UPLOAD_TYPE );
        String mid = getIntent().getStringExtra( EXTRA_IMAGE_ID );
        String reportId = "";
        // String.valueOf turns a missing id into the text "null", which is then quoted as an SQL
        // literal; when no row matches, reportId stays empty.
        MedicalRecordAttach attach = MedicalRecordAttachDao.queryAttach(this, "mid="
                + DatabaseUtils.sqlEscapeString( String.valueOf( mid ) ), null, false );
        if ( attach != null )
        {
            reportId = attach.reportId;
        }
        viewPager = (CustomViewPager)findViewById( R.id.pager );
        ImagePagerAdapter adapter = new ImagePagerAdapter( getSupportFragmentManager(), thumbnailUrls, imageUrls,
                uploadTypes,reportId );
        viewPager.setAdapter( adapter );
        // The format receives 1 and the page count, so three image URLs give the arguments 1 and
        // 3.
        String text = getString( R.string.viewpager_indicator, 1, viewPager.getAdapter().getCount() );

        indicator = (TextView)findViewById( R.id.indicator );
        indicator.setText( text );

        viewPager.addOnPageChangeListener( new ImagePageChangeListener( this, imageUrls ) );

        if ( savedInstanceState != null )
        {
            // A saved position takes precedence over the index from the Intent, since it records
            // where the user was before recreation.
            pagerPosition = savedInstanceState.getInt( KEY_STATE_POSITION );
        }

        viewPager.setCurrentItem( pagerPosition );

        Logger.log( TAG4, "测试pagerPosition=" + pagerPosition );
        // The guard covers a missing array and an index outside it; index 5 with three URLs leaves
        // currentUrl empty.
        if ( imageUrls != null && pagerPosition >= 0 && pagerPosition < imageUrls.length )
        {
            currentUrl = "" + imageUrls[pagerPosition];
        }
    }

    @Override
    protected void onResume()
    {
        boolean isTimeout = checkSessionTimeout();
        if ( isTimeout )
        {

        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        // This is the value read back under KEY_STATE_POSITION in onCreate.
        outState.putInt( KEY_STATE_POSITION, viewPager.getCurrentItem() );
    }

    @Override
    protected void onDestroy()
    {
        // Drops the decoded images held in memory by the image loader once the pager goes away.
        ImageLoaderHelper.clearMemoryCache();
        super.onDestroy();
        Logger.log( TAG4, "on destroy !" );
    }
    
    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event )
    {
      if ( keyCode == KeyEvent.KEYCODE_BACK )
      {
        // Setting the result before super handles the key means the caller receives RESULT_OK when
        // the user leaves with Back.
        setResult( Activity.RESULT_OK );
      }
      return super.onKeyUp( keyCode, event );
    }
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
      // 101 is the request code of the screen started from these pages
      if ( requestCode == 101 && resultCode == Activity.RESULT_CANCELED )
      {
        // A cancel from the started screen is passed on to this activity's caller, and this
        // activity closes too.
        setResult( Activity.RESULT_CANCELED );
        finish();
      }else if ( requestCode == 101 && resultCode == Activity.RESULT_OK )
      {
        // On success the shared delete flag is reset.
        AppConfig.imageDeleteFlag = false;
      }
      super.onActivityResult( requestCode, resultCode, data );
    }

    /**
     * Creates an ImageDetailFragment per page on demand; this adapter type may destroy off-screen
     * fragments and keep only their saved state.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter
    {

        public String[] fileList;
        public String[] thumbnailList;
        public String[] uploadTypeList;
        public String reportId;

        public ImagePagerAdapter( FragmentManager fm, String[] thumbnailUrls, String[] imageUrls, String[] uploadTypes,String reportId )
        {
            super( fm );
            this.fileList = imageUrls;
            this.thumbnailList = thumbnailUrls;
            this.uploadTypeList= uploadTypes;
            this.reportId = reportId;
        }

        @Override
        public int getCount()
        {
            // A missing image URL array yields zero pages rather than a crash.
            return fileList == null ? 0 : fileList.length;
        }

        @Override
        public Fragment getItem( int position )
        {
            // The pager only asks for positions from 0 to getCount() minus one, so the image array
            // lookup stays in range.
            String url = fileList[position];

            return ImageDetailFragment.newInstance( thumbnailList[position], url,uploadTypeList[position],reportId );

        }

    }
}
