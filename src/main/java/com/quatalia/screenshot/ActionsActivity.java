/*
 * Shows one image loaded from the intent's file URI and lets the user crop, draw on, blur or
 * spotlight it, share it, save it back or discard it. Each edit goes through one fixed temp file
 * on external storage: the current mBitmap is written there, an editor activity is started with
 * that path as both its input and its output, and on RESULT_OK the bitmap is reloaded from the
 * same file. Saving writes mBitmap to the path of the original URI. Editors need a mounted card,
 * so each action first checks it and does nothing without one.
 */
package com.quatalia.screenshot;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quatalia.screenshot.blur.BlurActivity;
import com.quatalia.screenshot.crop.CropImage;
import com.quatalia.screenshot.draw.FingerPaint;
import com.quatalia.screenshot.spotlight.SpotLightActivity;
import com.smsbackupandroid.lib.CustomToast;
import com.smsbackupandroid.lib.DialogHelper;
import com.smsbackupandroid.lib.ImagesTutorialActivity;
import com.smsbackupandroid.lib.Sharing;
import com.smsbackupandroid.lib.Utils;
import com.wisesharksoftware.billing.Banner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ActionsActivity extends Activity {

    private static final String TAG = ActionsActivity.class.getSimpleName();

    /**
     * Name of the single temp file in the external storage root; every editor round trip reads and
     * writes this one path.
     */
    private static final String TEMP_PHOTO_FILE = "tempPhoto.jpg";

    /**
     * Options menu ids; they live in a separate namespace from the request codes below, so equal
     * numbers do not clash.
     */
    private static final int SPOT_LIGHT_MENU_ID = Menu.FIRST;
    private static final int BLUR_MENU_ID = Menu.FIRST+1;
    
    /**
     * Request codes for startActivityForResult; onActivityResult treats all four alike, since
     * every editor writes its result to the same temp file.
     */
    private static final int CROP_IMAGE = 1;
    private static final int DRAW_ON_IMAGE = 2;
    private static final int BLUR_BACK = 3;
    private static final int DARK_BACK = 4;

    /**
     * Image currently shown; replaced after each accepted edit and written out by doSave.
     */
    Bitmap mBitmap;
    private ImageView mImageView;
    /**
     * The original file URI from the intent; doSave writes over the file at its path.
     */
    private Uri mImageUri;
    /**
     * Keeps the Banner in onStart to one creation per instance, since onStart runs again each time
     * the activity becomes visible, such as on return from an editor.
     */
    private boolean isFirstTime = true;

    /**
     * Создает интент с данынми для старта
     * @param ctx Контест вызывающего активити
     * @param fileName Полный путь к файлу для редактирования
     */
    public static Intent getIntent(Context ctx, String fileName){
    	// NEW_TASK lets callers start this from a Context that is not an Activity, as
    	// DelayedScreenshoter does.
    	Intent res = new Intent(ctx, ActionsActivity.class);
    	res.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	if(!fileName.contains("file:")){
    		fileName = "file://" + fileName;
    	}
    	res.setData(Uri.parse(fileName));
    	return res;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);
      // Only spotlight and blur are in the options menu; crop and draw are on-screen buttons.
      menu.add(Menu.NONE, SPOT_LIGHT_MENU_ID, Menu.NONE, R.string.light_spot_title);
      menu.add(Menu.NONE, BLUR_MENU_ID, Menu.NONE, R.string.blur_area_title);
      return true;
    } 
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
      super.onPrepareOptionsMenu(menu);
      return true;
    }     
    
    /*
     * declare what should be done when a menu item is selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case SPOT_LIGHT_MENU_ID:
                doSpotLight();
                break;
            case BLUR_MENU_ID:
                doBlur();
                break;
            default:
                // Items this activity did not add are left to the superclass.
                result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_actions);

        Intent intent = getIntent();
        
        mImageUri = intent.getData();

        if (mBitmap == null) {
            InputStream is = null;
            try {
                // The ContentResolver opens the file: URI, so the same path serves both plain
                // files and content URIs.
                ContentResolver cr = getContentResolver();
                is = cr.openInputStream(mImageUri);
                // decodeStream returns null rather than throwing on data it cannot decode, which
                // leaves mBitmap null.
                mBitmap = BitmapFactory.decodeStream(is);
                // Fills the temp file with this image at once, so the shared file matches what
                // this instance shows.
                dumpToTempFile();
            } catch (IOException e) {
                Log.e(TAG, "error reading picture: " + e.getMessage(), e);
                Toast.makeText(this,
                      getResources().getString(R.string.read_picture_error, e.getMessage()),
                      Toast.LENGTH_SHORT)
                     .show();
                // finish() does not leave onCreate; the views below are still set up, and with
                // mBitmap null the check below skips the image.
                finish();
            } finally {
                // Close errors are ignored; the bitmap, if decoded, is already in memory.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        mImageView = findViewById(R.id.photo);
        if (mBitmap != null) {
            mImageView.setImageBitmap(mBitmap);
        }

        AdView adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new  AdRequest.Builder().build();        
        adView.loadAd(adRequest); 
        
        ImageButton btn = findViewById(R.id.btn_crop);
        btn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                doCrop();
            }});

        btn = findViewById(R.id.btn_draw);
        btn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                doDraw();
            }});

        btn = findViewById(R.id.btn_share);
        btn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                doShare();
            }});

        btn = findViewById(R.id.btn_save);
        btn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                doSave();
            }});

        btn = findViewById(R.id.btn_discard);
        btn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                doDiscard();
            }});
        
    	// The help button opens a tutorial with a single image.
    	View questionImg = findViewById(R.id.question);
    	questionImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int[] images = new int[]{R.drawable.tutb};
	        	Context ctx = ActionsActivity.this;
				Intent intent = ImagesTutorialActivity.getIntent(ctx, images);
				ctx.startActivity(intent);
				
			}
		});
    	
		// Passes this activity's class name along with the help text to the helper.
		String className = getClass().getCanonicalName();
		DialogHelper.showFirstTimeHelpDialog(this, R.string.actions_help_string, className);        

    }
    
    @Override
    protected void onStart() {
        super.onStart();
        if(isFirstTime){
        	new Banner(this, 1, getString(R.string.adUnitIdInterstitial), true);
        	isFirstTime = false;
        }
    }
    
    @Override
    protected void onPause(){
    	super.onPause();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
        
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
        // On RESULT_OK the editor has written its result to the temp file, because
        // BaseImageEditActivity.getIntent makes the input path the "out" path too. On cancel, or
        // if the card is gone, the shown image stays as it was; if loading throws, mBitmap keeps
        // its old value and is set again.
        case CROP_IMAGE:
        case DRAW_ON_IMAGE:
        case BLUR_BACK:
        case DARK_BACK:
            if (resultCode == RESULT_OK && isSDCARDMounted()) {
                try {
                    mBitmap = Utils.loadBitmap(getTempFile(), false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mImageView.setImageBitmap(mBitmap);
            }
            break;
        }
    }

    private void doShare() {
        if (!isSDCARDMounted()) {
            return;
        }
        // The temp file is shared by all instances, so each use writes this one's image again.
        dumpToTempFile();
        Sharing.ShowShareDialog(this, getTempFile().getAbsolutePath());
    }

    private void doCrop() {
        if (!isSDCARDMounted()) {
            return;
        }
        // Writing first means the editor opens the latest state, e.g. a crop after a drawing sees
        // the drawing.
        dumpToTempFile();
        Intent newIntent = BaseImageEditActivity.getIntent(this, CropImage.class, getTempFile().getAbsolutePath());
        startActivityForResult(newIntent, CROP_IMAGE);
    }

    private void doDraw() {
        if (!isSDCARDMounted()) {
            return;
        }
        dumpToTempFile();
        Intent newIntent = BaseImageEditActivity.getIntent(this, FingerPaint.class, getTempFile().getAbsolutePath());
        startActivityForResult(newIntent, DRAW_ON_IMAGE);
    }
    private void doBlur() {
        if (!isSDCARDMounted()) {
            return;
        }
        dumpToTempFile();
        Intent newIntent = BaseImageEditActivity.getIntent(this, BlurActivity.class, getTempFile().getAbsolutePath());
        startActivityForResult(newIntent, BLUR_BACK);
    }
    private void doSpotLight() {
        if (!isSDCARDMounted()) {
            return;
        }
        dumpToTempFile();
        Intent newIntent = BaseImageEditActivity.getIntent(this, SpotLightActivity.class, getTempFile().getAbsolutePath());
        // Spotlight uses DARK_BACK; the request code only has to fall in the group
        // onActivityResult reloads.
        startActivityForResult(newIntent, DARK_BACK);
    }
    @SuppressWarnings("deprecation")
    private void doSave() {
        try {
            // Writes over the source file itself; the toast text is the saved message directly
            // followed by the path.
            String path = mImageUri.getPath();
            Utils.saveBitmap(mBitmap, new File(path));
            String txtSave = getString(R.string.msgScreenshotSavedMessage);
            String txt = txtSave +path;
            
            Toast toast = CustomToast.buildToast(this, txt, R.drawable.icon, R.drawable.custom_button);
    		toast.show();
        } catch (IOException e) {
            // A failed save only logs; no toast is shown.
            e.printStackTrace();
        }
    }

    private void doDiscard() {
        // Edits live only in mBitmap and the temp file, so finishing without saving leaves the
        // original file unchanged.
        finish();
    }


    /**
     * Does nothing without a mounted card. On an error the temp file is deleted, so editors open
     * no older image.
     */
    private void dumpToTempFile() {
        if (!isSDCARDMounted()) {
            return;
        }
        File tempFile = getTempFile();
        try {
            Utils.saveBitmap(mBitmap, tempFile);
        } catch (IOException e) {
            e.printStackTrace();
            tempFile.delete();
        }
    }
    /**
     * Возвращает временный файл на флэш карте (null, если карта не смонтирована)
     */
    private File getTempFile() {
        File sdDir = null;
        if (isSDCARDMounted()) {
            // createNewFile makes an empty file if none exists and leaves an existing one as it
            // is; if it throws, the path is still returned.
            sdDir = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);
            try {
                sdDir.createNewFile();
            } catch (IOException ex) {

            }
        }
        return sdDir;
    }
    /**
     * Проверяет смонтирована ли флэш карта
     */
    private boolean isSDCARDMounted() {
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a card mounted read-only gives false, so no writes are tried
        // on it.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }
}
