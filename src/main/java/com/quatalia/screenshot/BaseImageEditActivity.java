/*
 * Base for the editor screens started from ActionsActivity. getIntent puts a file URI in the data
 * and the same path in the "out" extra, so an editor overwrites its own input. onCreate loads that
 * file into mBitmap and builds the shared layout with discard, save, help and settings controls,
 * taking title, help text and help images from the subclass. A subclass does its work in
 * onSaveClicked and calls resultOk, which writes the bitmap to mOutputFile and finishes with a
 * result the caller reads in onActivityResult.
 */
package com.quatalia.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quatalia.screenshot.crop.MonitoredActivity;
import com.smsbackupandroid.lib.DialogHelper;
import com.smsbackupandroid.lib.ImagesTutorialActivity;
import com.smsbackupandroid.lib.Utils;

import java.io.File;
import java.io.IOException;

public abstract class BaseImageEditActivity extends MonitoredActivity {
    /**
     * The image loaded from the input file; subclasses edit it.
     */
    protected Bitmap mBitmap;
    /**
     * The layout's container view, looked up once here and kept for subclasses.
     */
    protected ViewGroup mContainer;
    /**
     * Where resultOk writes; taken from the "out" extra, so it equals the input path when the
     * intent came from getIntent.
     */
    File mOutputFile;
    /**
     * Hidden at start; shown and hidden by onSettingsClick.
     */
    protected ViewGroup mSettingsPanel;

    /**
     * Создает интент с данынми для старта
     * @param ctx Контест вызывающего активити
     * @param itemClass Класс нового активити
     * @param fileName Полный путь к файлу для редактирования
     */
    public static Intent getIntent(Context ctx, Class<?> itemClass, String fileName){
    	Intent res = new Intent(ctx, itemClass);
    	Uri inputUri = Uri.parse(!fileName.contains("file:") ? "file://" + fileName : fileName);
    	res.setData(inputUri);
    	res.putExtra("out", inputUri.getPath());
    	return res;
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        
        File inputfile = new File(intent.getData().getPath());
        try {
            mBitmap = Utils.loadBitmap(inputfile, true);
        } catch (IOException e) {
            e.printStackTrace();
            // On load failure the editor closes, cancelled, before setContentView; subclasses
            // then check isFinishing().
            finish();
            return;
        }
        Bundle extras = intent.getExtras();
        // Needs the "out" extra; intents from getIntent always carry it.
        mOutputFile = new File(extras.getString("out"));
        setContentView(R.layout.image_edit_layout);
        
        mContainer = findViewById(R.id.container);

        // Full screen is set after the layout, together with the no-title feature requested before
        // setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        View btn = findViewById(R.id.discard);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancelled result makes the caller keep its current image.
                setResult(RESULT_CANCELED);
                finish();
            }});
        btn = findViewById(R.id.save);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }});
        
        btn = findViewById(R.id.question);
        btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Context ctx = BaseImageEditActivity.this;
				Intent intent = ImagesTutorialActivity.getIntent(ctx, getHelpImages());
				ctx.startActivity(intent);
			}
		});
        // The help button appears only with at least one help image; a null array hides it.
        if(getHelpImages() != null && getHelpImages().length > 0){
        	btn.setVisibility(View.VISIBLE);
        }else{
        	btn.setVisibility(View.GONE);
        }

        
        mSettingsPanel = findViewById(R.id.settingsContainer);
        mSettingsPanel.setVisibility(View.GONE);
        
        btn = findViewById(R.id.settingsBtn);
        // The settings button shows only when a subclass overrides hasSettings to return true.
        btn.setVisibility(hasSettings() ? View.VISIBLE : View.GONE);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettingsClick();
            }});
        
        
        TextView title = findViewById(R.id.title);
        title.setText(getActTitle());
        
        String className = getClass().getCanonicalName();
		// getClass() names the actual subclass, so each editor passes its own class name.
		DialogHelper.showFirstTimeHelpDialog(this, getHelpContent(), className);
		
    }
    
    protected abstract int getActTitle();
    protected abstract int getHelpContent();
    protected abstract int[] getHelpImages();
    
    protected boolean hasSettings(){
        return false;
    }
    
    /* Показывает или скрывает панель настроек */
    protected void onSettingsClick(){
        if(mSettingsPanel.getVisibility() == View.VISIBLE){
            mSettingsPanel.setVisibility(View.GONE);
        }else{
            mSettingsPanel.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Нажатие кнопки сохранить
     */
    protected abstract void onSaveClicked();
    
    /**
     * Финальное сохранение результата и закрытие активити
     */
    protected void resultOk(Bitmap bitmap) {
        // If the save throws, the result is cancelled, so the caller keeps its image.
        setResult(Activity.RESULT_OK);
        // RESULT_OK is set before the write, so only a thrown save turns it into a cancel.
        try {
            Utils.saveBitmap(bitmap, mOutputFile);
        } catch (IOException e) {
            e.printStackTrace();
            setResult(Activity.RESULT_CANCELED);
        }
        // The editor closes whether or not the save worked.
        finish();

    }

}
