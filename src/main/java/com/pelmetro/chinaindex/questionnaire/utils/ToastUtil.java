/*
 * Shows short or long Android toast messages, from text or a string resource, through one Toast
 * kept in a static field. The first call creates it with the given context and duration. Every
 * later call only replaces its text and shows it again, so a new message takes the place of the
 * one on screen instead of waiting behind it.
 */
package com.pelmetro.chinaindex.questionnaire.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
	
	/**
	 * Stays null until the first show call and is never cleared afterwards, so hideToast only
	 * cancels the toast that is showing.
	 */
	private static Toast toast=null;
	
	//非常简洁的Toast
	/** 调用01：
	 * ToastUtil.showShort(this, "简洁Toast");
	 *  
	 *  调用2：会被后面显示的Toast文本替换
	 * ToastUtil.showShort(this, R.string.ok);
	 */
	
	public static void showShort(Context context, CharSequence message){

		if(toast==null){
			toast=Toast.makeText(context, message, Toast.LENGTH_SHORT);
		}else{
			toast.setText(message);
		}

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}  
	
	public static void showShort(Context context, int messageId){
		if(toast==null){
			toast=Toast.makeText(context, messageId, Toast.LENGTH_SHORT);
		}else{
			toast.setText(messageId);
		}
		
		toast.show();
    } 
	
	public static void showLong(Context context, CharSequence message){
		if(toast==null){
			toast=Toast.makeText(context, message, Toast.LENGTH_LONG);
		}else{
			toast.setText(message);
		}
		
		toast.show();
    }  
	
	public static void showLong(Context context, int messageId){
		if(toast==null){
			toast=Toast.makeText(context, messageId, Toast.LENGTH_LONG);
		}else{
			toast.setText(messageId);
		}
		
		toast.show();
    }  
	
	public static void show(Context context, CharSequence message, int duration){
		if(toast==null){
			toast=Toast.makeText(context, message, duration);
		}else{
			toast.setText(message);
		}
			
		toast.show();
	}  
	
	public static void hideToast(){
		if(toast!=null){
			toast.cancel();
		}
	}
}
