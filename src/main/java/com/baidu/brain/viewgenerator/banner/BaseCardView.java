/*
 * Base LinearLayout for the card views that ViewGenerator builds; subclasses override
 * bindBusiness, fillData, handleMessage and onTap, whose defaults do nothing or succeed.
 * setExportID and setCardMetaData parse ids into ints, using -1 for a failed parse, and
 * onAttachedToWindow reports a card show only when none of them is -1. The int fields start at 0
 * until their setters run, and 0 passes that check. Detaching notifies the generator's live
 * listeners under the same lock the generator uses.
 */
package com.baidu.brain.viewgenerator.banner;

import android.content.Context;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.brain.card.model.CardData;
import com.baidu.brain.image.view.ImageLoadListener;
import com.baidu.brain.support.AppInfoHolder;
import com.baidu.brain.support.ReportClient;
import com.baidu.brain.viewgenerator.CardViewListener;
import com.baidu.brain.viewgenerator.ViewGenerator;
import com.baidu.brain.viewgenerator.ViewGeneratorFactory;
import com.baidu.brain.viewgenerator.util.LogUtil;
import com.baidu.brain.viewgenerator.util.TapListener;
import com.baidu.brain.viewgenerator.util.ViewTag;

import java.lang.ref.WeakReference;

public class BaseCardView extends LinearLayout implements View.OnClickListener, View.OnTouchListener,
		ImageLoadListener, TapListener {

	protected CardData cardMetaData;

	protected String exportID;

	protected String bubbleType;

	private int mProduceIDInt;

	private int mExportIDInt;

	private int mCardIDInt;

	protected String templateId = "";

	public BaseCardView(Context context) {
		super(context);
	}

	/**
	 * A ClassCastException is logged and rethrown unchanged, so callers still receive it.
	 */
	public final View findViewSafe(int id) {
		try {
			return findViewById(id);
		} catch (ClassCastException e) {
			LogUtil.logError("Could not cast View to concrete class." + e);
			throw e;
		}
	}

	public final void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	/**
	 * A null or non-numeric export id gives -1, which suppresses the show report.
	 */
	public final void setExportID(String exportID){
		this.exportID = exportID;
		try{
			mExportIDInt = Integer.parseInt(getExportID());
		} catch (NumberFormatException e) {
			mExportIDInt = -1;
		}
	}

	public String getExportID() {
		return exportID;
	}

	@Override
	public void onClick(View v) {

	}
	/**
	 * cardMetaData must be non-null. The app key is parsed first, so a bad app key sets both ints
	 * to -1 even when the card id is valid.
	 */
	public void setCardMetaData(CardData cardMetaData){
		this.cardMetaData = cardMetaData;
		bubbleType = cardMetaData.getSubType();
		try{
			mProduceIDInt = Integer.parseInt(AppInfoHolder.INSTANCE.getAppKey());
			mCardIDInt = Integer.parseInt(cardMetaData.getCardId());
		} catch (NumberFormatException e){
			mProduceIDInt = -1;
			mCardIDInt = -1;
		}
	}

	/**
	 * 底层模版id
	 */
	public String getCardTemplateID(){
		return templateId;
	};

	 /**
	 * 获取卡片id
	 */
	public String getCardID(){
		 // Returns "" when no metadata has been set.
		 return cardMetaData != null? cardMetaData.getCardId():"";
	 }

	/**
	 * 根据选择的模板绑定视图 ,子类可重写
	 */
	public boolean bindBusiness(int layout) {
		return true;
	}

	/**
	 * The default true lets bindView succeed for subclasses that do not override this.
	 */
	public boolean fillData(CardData cardData){
		return true;
	}

	@Override
	public void onLoadStart() {
	}

	@Override
	public void onLoadFailed(String imageUri, View view, String failReason) {
		LogUtil.logError("onLoadingFailed =" + failReason);
	}

	@Override
	public void onLoadComplete() {
	}

	public void handleMessage(Message msg){

	}

	@Override
	public boolean onTap(View v) {
		return false;
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reports only when all three ids parsed.
		if(mProduceIDInt != -1 && mExportIDInt != -1 && mCardIDInt != -1) {
			ReportClient
					.getInstance()
					.reportKeyValue(923, 923002, mProduceIDInt);
			ReportClient
					.getInstance()
					.reportKeyValue(923, 923003, mExportIDInt);
			ReportClient
					.getInstance()
					.reportKeyValue(923, 923004, mCardIDInt);

			LogUtil.logInfo("Data report for card show mProduceID = "+mProduceIDInt+", exportID ="+exportID
					                +", mCardID ="+mCardIDInt);
		}
		((ViewGenerator)ViewGeneratorFactory.create(getContext().getApplicationContext()))
				.onAttachedWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Gets the shared generator through the factory and locks its listener list; listeners may
		// receive null metadata if none was ever set.
		ViewGenerator generator = (ViewGenerator) ViewGeneratorFactory.create(getContext().getApplicationContext());
		CardData cardMetaData = this.cardMetaData;
		synchronized (generator.listeners) {
			for (WeakReference<CardViewListener> reference : generator.listeners) {
				CardViewListener listener = reference.get();
				if (listener != null) {
					listener.onCardDetached(cardMetaData);
					LogUtil.logInfo("Filter callBack onDetachedFromWindowCallBack");
				}
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The touched view must carry a ViewTag, or this throws. Returning false leaves the event
		// unconsumed, so the view's own click handling still runs.
		ViewTag tag = (ViewTag) view.getTag();

		if (tag.gestureDetector != null) {
			tag.gestureDetector.onTouchEvent(event);
		}

		return false;
	}


}
