/*
 * Plays a video bundled as a raw resource full screen over an activity. The constructor adds a
 * SurfaceView that covers the activity's content and registers surface callbacks. When the surface
 * is created, PlayVideo builds a MediaPlayer, points it at the resource and prepares it
 * asynchronously, and playback starts once it is prepared. On completion or a setup error endPlay
 * removes the view and releases the player, while a destroyed surface only releases the player.
 * All these callbacks share the mediaPlayer field, which is set back to null after each release.
 */
package com.seltedor.playVedio;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.seltedor.nanchangmj.R;

import java.io.IOException;

public class VideoPlayView {
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private Activity container;
    private MediaPlayer mediaPlayer;
	
    public VideoPlayView(Activity cantianer) {
    	container = cantianer;
    	surfaceView = new SurfaceView(container);
    	surfaceHolder = surfaceView.getHolder();
    	// Android versions before 3.0 required the push-buffers type for MediaPlayer to draw into
    	// the surface; newer versions set it on their own.
    	surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);    	 
    	//窗口尺寸 
    	FrameLayout.LayoutParams lyParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
    			FrameLayout.LayoutParams.FILL_PARENT); 
    	// addContentView lays the view over the existing content instead of replacing it, so the
    	// activity's own views stay underneath.
    	cantianer.addContentView(surfaceView, lyParams);
    	// The surface exists only once the view is attached, and playback waits for it because
    	// setDisplay needs a live surface.
    	init();
    	
    }
    /**
     * 初始化
     */
    private void init(){
    	surfaceHolder.addCallback( new SurfaceHolder.Callback() {			
			@Override
			public void surfaceDestroyed(SurfaceHolder surfaceholder) {
				// The screen has gone; surfaceCreated plays again if it comes back.
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder surfaceholder) {
				//生成，开始播放
				PlayVideo();
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
				
			}
		});
    }
    
    /**
     * 播放视频
     */
    public void PlayVideo(){ 
    	try { 
    		// 暂停其他音乐播放 
    		Intent i = new Intent("com.android.music.musicservicecommand"); 
    		i.putExtra("command", "pause"); 
    		container.sendBroadcast(i);
    		// Any player left from an earlier call is released first, so a repeated surfaceCreated
    		// does not leave two players alive.
    		if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
    		try {
    			mediaPlayer = new MediaPlayer();
        		mediaPlayer.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mediaPlayer.start();
					}
				});
                
        		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        			@Override
        			public void onCompletion(MediaPlayer mp) {
        				// Posted to the UI thread because endPlay removes a view, which must
        				// happen on that thread.
        				container.runOnUiThread( new Runnable() {
							@Override
							public void run() {
								endPlay();
							}
						});
        			}
        		});
        		
                //使用android 自带id访问
                String path="android.resource://" + container.getPackageName() + "/";
                Uri uri = Uri.parse(path +  R.raw.title); 
                
                mediaPlayer.setDataSource(container, uri);
                mediaPlayer.setDisplay(surfaceHolder);
                //设置媒体音量流
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setScreenOnWhilePlaying(true);
                //准备播放
                mediaPlayer.prepareAsync();
			} catch (IOException e) {
				endPlay();
			} catch (IllegalArgumentException e) {
				endPlay();
			}
        } 
        catch (Exception e) { endPlay(); } 
    } 

    /**
     * Ends playback, when the video has ended or can't be played: the view goes and the player is
     * released.
     */
    private void endPlay() {
        ((ViewGroup)surfaceView.getParent()).removeView(surfaceView);
        // The null check is needed because surfaceDestroyed also releases and clears the player
        // and may already have run.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
