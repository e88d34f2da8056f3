/*
 * Builds card views from CardData and routes later messages and user actions for them, as one
 * lazily created shared instance. createView sends the data through createCardView, which checks
 * the main type, reports it and sets viewType. It then calls createTemplateView, which turns the
 * template id into a view class and layout, and then bindView, which fills the view. A
 * successfully bound view is stored weakly under its numeric card id so that onMessage can find it
 * by msg.arg1. Listeners are registered through isSupported and held weakly in a list that every
 * reader locks, including BaseCardView.
 */
package com.baidu.brain.viewgenerator;

import android.content.Context;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import com.baidu.brain.card.model.CardData;
import com.baidu.brain.support.AppInfoHolder;
import com.baidu.brain.support.ReportClient;
import com.baidu.brain.viewgenerator.banner.BannerAdView;
import com.baidu.brain.viewgenerator.banner.BaseCardView;
import com.baidu.brain.viewgenerator.banner.EventCardView;
import com.baidu.brain.viewgenerator.banner.FunCardView;
import com.baidu.brain.viewgenerator.util.LogUtil;
import com.baidu.brain.viewgenerator.util.MessageCallback;
import com.baidu.brain.viewgenerator.util.ViewTag;
import com.baidu.brain.viewgenerator.util.WeakMessageHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class ViewGenerator implements View.OnClickListener, CardViewGenerator, MessageCallback {

	/**
	 * Only the context from the first getInstance call is stored; contexts passed on later calls
	 * are ignored.
	 */
	private Context context;

	/**
	 * Maps an int card id to a WeakReference of its BaseCardView, so stored views can still be
	 * garbage collected; entries are never removed here, and the raw type means onMessage must
	 * cast.
	 */
	private SparseArray cardViews = new SparseArray();

	// 1 when the brokerage sub type is "mb"; event card templates are not created then
	private int viewType = 0;

	/**
	 * Built with this generator as its MessageCallback, so the callback it receives is onMessage.
	 */
	public WeakMessageHandler handler = new WeakMessageHandler(this);

	/**
	 * volatile so that a thread passing the unlocked null check in getInstance sees a fully
	 * constructed object.
	 */
	private static volatile ViewGenerator instance = null;

	private ViewGenerator(Context context) {
		this.context = context;
	}

	/**
	 * 获取ViewGenerator单例.
	 *
	 * @param ctx 应用程序上下文
	 * @return 单例对象
	 */
	public static ViewGenerator getInstance(Context ctx) {
		// Double-checked locking: the outer check skips the lock once the instance exists, and the
		// inner check stops two threads that both saw null from creating two instances.
		if (instance == null) {
			synchronized (ViewGenerator.class) {
				if (instance == null) {
					instance = new ViewGenerator(ctx);
				}
			}
		}
		return instance;
	}

	@Override
	public final void onMessage(Message msg) {
		if (msg != null) {
			// arg1 must carry the card id that createView used as the key; with no entry, or a
			// collected view, the message is dropped.
			int code = msg.arg1;
			WeakReference<BaseCardView> weakReference = (WeakReference<BaseCardView>) cardViews
					.get(code);
			if (weakReference != null) {
				BaseCardView baseCardView = weakReference.get();
				LogUtil.logInfo("baseCardView = " + baseCardView + "," + "handleBaseCardMessage "
								+ "");
				if (baseCardView != null) {
					baseCardView.handleMessage(msg);
				}
			}
		}
	}

	@Override
	public final void onClick(View v) {
		// Every live listener gets onCardAction with the clicked view's ViewTag, passing the tag's
		// url as the third argument; a view without a ViewTag triggers no callback.
		synchronized (listeners){
			for (WeakReference<CardViewListener> viewFilterCallBack : listeners) {
				CardViewListener listen = viewFilterCallBack.get();
				if (listen != null) {
					ViewTag viewTag = (ViewTag) v.getTag();
					if (viewTag != null) {
						listen.onCardAction(viewTag.cardMetaData, viewTag.label, viewTag.url);
						LogUtil.logInfo("outview Action view =" + v + ",mResID =" + viewTag.label);
					}
				}
			}
		}
	}

	/**
	 * Cleared references are skipped but never pruned; all iteration and mutation synchronizes on
	 * this list itself, and BaseCardView locks it too.
	 */
	public final List<WeakReference<CardViewListener>> listeners = new ArrayList<WeakReference<CardViewListener>>();

	/**
	 * Returns null after reporting when the data is null, and returns null for an unknown main
	 * type; otherwise it records viewType and delegates to createTemplateView.
	 */
	private BaseCardView createCardView(Context ctx, CardData cardMetaData) {
		BaseCardView baseCardView = null;
		if (cardMetaData == null) {
			LogUtil.logError("cardMetaData is nulll");
			ReportClient.getInstance().reportKeyValue(924, 924012, 0);
			LogUtil.logInfo("DataReport KEY_CARD_CREATE_CARD_FAILED reason = 0");
		} else {
			LogUtil.logInfo("cardInfo  cardid =" + cardMetaData.getCardId() + ",card type =" +
					cardMetaData.getMainType() + ",cardsbub type =" + cardMetaData.getSubType());
			switch (cardMetaData.getMainType()) {
				case "b":
					// Main type "b" needs a non-null sub type, because equals is called on it.
					if (cardMetaData.getSubType().equals("mb")) {
						// A value of 1 makes createTemplateView return null for every event-card
						// template.
						viewType = 1;
					} else {
						viewType = 2;
					}
					ReportClient.getInstance().reportKeyValue(924, 924016, 0);
					ReportClient.getInstance().reportStringEvent(924017,
							                      cardMetaData.getTemplateId());
					LogUtil.logInfo("Data report KEY_CARD_CREATE_CARD_VIEW_TYPE =0,TemplalteType ="+cardMetaData.getTemplateId());
					break;
				case "e":
					ReportClient.getInstance().reportKeyValue(924, 924016, 2);
					ReportClient.getInstance().reportStringEvent(924017,
							                                     cardMetaData.getTemplateId());
					LogUtil.logInfo("Data report KEY_CARD_CREATE_CARD_VIEW_TYPE =2,TemplateType ="+cardMetaData.getTemplateId());
					viewType = 2;
					break;
				case "f":
					ReportClient.getInstance().reportKeyValue(924, 924016, 1);
					ReportClient.getInstance().reportStringEvent(924017,
							                                     cardMetaData.getTemplateId());
					LogUtil.logInfo("Data report KEY_CARD_CREATE_CARD_VIEW_TYPE =1,TemplateType ="+cardMetaData.getTemplateId());
					viewType = 2;
					break;
				default:
					LogUtil.logError("MainType is error, create default card\n");
					// Returning here leaves viewType at whatever the previous card set.
					return null;
			}

			baseCardView = createTemplateView(ctx, cardMetaData.getTemplateId());
		}
		return baseCardView;

	}

	@Override
	public final BaseCardView createView(Context ctx, String adCode, CardData cardData) {
		BaseCardView baseCardView = null;
		LogUtil.logInfo(" createAdvertCardView cardID = " + cardData.getCardId() +",templateID ="+
							cardData.getTemplateId());

		if (cardData
				.getTemplateId()
				.equals("noticepush")) {
			LogUtil.logInfo("card type is notice push ");
		} else {
			long start = System.currentTimeMillis();
			LogUtil.logError("createTemplateView start ="
								 + start);
			baseCardView = createCardView(ctx, cardData);
			long end = System.currentTimeMillis() - start;
			LogUtil.logError("createTemplateView endTime ="
								 + end
								 + "ms"
								 + ",cardMetaData ="
								 + cardData.getTemplateId());
			if (baseCardView != null) {
				baseCardView.setExportID(adCode);
				// A failed bind discards the new view, so the caller gets null and nothing is
				// registered.
				if (!bindView(baseCardView, cardData)) {
					baseCardView = null;
					LogUtil.logError(" fillTemplateViewData error");
				} else {
					try {
						// A second card with the same id replaces the earlier entry.
						cardViews.put(Integer.parseInt(cardData.getCardId()), new WeakReference<BaseCardView>(baseCardView));
					} catch (NumberFormatException e) {
						LogUtil.logError("Cast error " + e.toString());
					}
				}
			}
		}
		return baseCardView;
	}

	@Override
	public final boolean bindView(BaseCardView baseCardView, CardData cardData) {
		boolean bRet = false;
		if (baseCardView != null) {
			if(false == baseCardView.getCardTemplateID().equals(cardData.getTemplateId())){
				ReportClient.getInstance().reportKeyValue(924, 924013, 1);
				LogUtil.logError("Card templateId not the same ");
			} else {
				baseCardView.setCardMetaData(cardData);
				try {
					bRet = baseCardView.fillData(cardData);
				} catch (Exception e) {
					LogUtil.logError("FillData error  " + e.toString());
				}
			}
		}
		return bRet;
	}

	/**
	 * Works in two steps: the template id selects an index from 0 to 15, and the index selects the
	 * view class and a LayoutIds layout, reusing layoutRes. For example, "ckecm" gives 9, which
	 * builds an EventCardView with ckEventLayout, unless viewType is 1, in which case the result
	 * is null. An unknown id also gives null.
	 */
	private BaseCardView createTemplateView(Context ctx, String templateId) {
		BaseCardView baseCardView = null;
		int layoutRes = -1;
		LogUtil.logInfo("templateID = " + templateId);
		switch (templateId) {
			case "du_eim":
				layoutRes = 6;
				break;
			case "du_funout":
				layoutRes = 12;
				break;
			case "ckfunthree":
				layoutRes = 15;
				break;
			case "ckfunout":
				layoutRes = 14;
				break;
			case "mgem":
				layoutRes = 10;
				break;
			case "ckecm":
				layoutRes = 9;
				break;
			case "ckeim":
				layoutRes = 8;
				break;
			case "duecm":
				layoutRes = 7;
				break;
			case "mgfun":
				layoutRes = 5;
				break;
			case "ck_smad":
				layoutRes = 4;
				break;
			case "ckbigad":
				layoutRes = 3;
				break;
			case "ckfunin":
				layoutRes = 13;
				break;
			case "du_smad":
				layoutRes = 0;
				break;
			case "dubigad":
				layoutRes = 1;
				break;
			case "dufunin":
				layoutRes = 11;
				break;
			case "dugenad":
				layoutRes = 2;
				break;
			default:
				LogUtil.logError("Wrong business template id");
				break;
			}

		if (layoutRes != -1) {
			// From here on layoutRes holds the real layout value, and -1 means no view is built.
			switch (layoutRes) {
				case 0:
				case 1:
				case 2:
					baseCardView = new BannerAdView(ctx);
					layoutRes = LayoutIds.duGenadLayout;
					break;
				case 3:
				case 4:
					baseCardView = new BannerAdView(ctx);
					layoutRes = LayoutIds.ckGenadLayout;
					break;
				case 5:
					baseCardView = new BannerAdView(ctx);
					layoutRes = LayoutIds.mgFuncLayout;
					break;
				case 6:
				case 7:
					// With viewType 1, baseCardView stays null, so the method returns null for
					// this template.
					if (viewType != 1) {
						baseCardView = new EventCardView(ctx);
						layoutRes = LayoutIds.duEventLayout;
					} else {
						layoutRes = -1;
					}
					break;
				case 8:
				case 9:
					if (viewType != 1) {
						baseCardView = new EventCardView(ctx);
						layoutRes = LayoutIds.ckEventLayout;
					} else {
						layoutRes = -1;
					}
					break;
				case 10:
					if (viewType != 1) {
						baseCardView = new EventCardView(ctx);
						layoutRes = LayoutIds.mgEventLayout;
					} else {
						layoutRes = -1;
					}
					break;
				case 11:
				case 12:
					baseCardView = new FunCardView(ctx);
					layoutRes = LayoutIds.duFunctionLayout;
					break;
				case 13:
				case 14:
					baseCardView = new FunCardView(ctx);
					layoutRes = LayoutIds.ckFunctionLayout;
					break;
				case 15:
					baseCardView = new FunCardView(ctx);
					layoutRes = LayoutIds.ckFunctionLayoutThree;
					break;
				default:
					layoutRes = -1;
					break;
			}
		}
		// A ClassCastException from bindBusiness is only logged; the view is still returned with
		// its template id set, so bindView's template check can still pass.
		if (baseCardView != null && layoutRes != -1) {
			baseCardView.setTemplateId(templateId);
			try {
				baseCardView.bindBusiness(layoutRes);
			} catch (ClassCastException e) {
				LogUtil.logError(e.toString());
			}
		}
		return baseCardView;
	}

	@Override
	public final boolean isSupported(CardViewListener listener) {
		if (listener != null) {
			synchronized (listeners){
				for (WeakReference<CardViewListener> viewFilterCallBack : listeners) {
					if (viewFilterCallBack.get() == listener) {
						return true;
					}
				}
				LogUtil.logInfo("mListeners.add(new WeakReference<IViewFilterCallBack>(listener)); ");
				listeners.add(new WeakReference<>(listener));
			}
				return true;
		} else {
			LogUtil.logInfo("registerViewFilterCallBack  listener is null");
		}
		return false;
	}

	/**
	 * For each live listener it forwards the action if the label is non-null and then reports the
	 * click counters, so the reports repeat once per live listener. If the app key, exportId or
	 * card id fails to parse as an int, the reports are skipped, but the callback has already run.
	 * viewTag must be non-null.
	 */
	public final void onActionClick(CardData cardMetaData, String exportId, ViewTag viewTag) {
		synchronized (listeners){
			for (WeakReference<CardViewListener> viewFilterCallBack : listeners) {
				CardViewListener listen = viewFilterCallBack.get();
				if (listen != null) {
					LogUtil.logInfo("Action resID = " + viewTag.label + ", exportID =" + exportId);
					if (viewTag.label != null) {
						listen.onCardAction(cardMetaData, viewTag.label, exportId);
					}
					try {
						int produceId = Integer.parseInt(AppInfoHolder.INSTANCE.getAppKey());
						int exportID = Integer.parseInt(exportId);
						int cardId = Integer.parseInt(cardMetaData.getCardId());
						ReportClient
								.getInstance()
								.reportKeyValue(923, 923005, produceId);
						ReportClient
								.getInstance()
								.reportKeyValue(923, 923006, exportID);
						ReportClient
								.getInstance()
								.reportKeyValue(923, 923007, cardId);
						LogUtil.logInfo("Data report for card click mProduceID = "+produceId+
								                ",mExportID ="+exportID+",mCardID ="+cardId);
					} catch (NumberFormatException e) {
						LogUtil.logError("Cast error " + e.toString());
					}
				}
			}
		}
	}

	/**
	 * Only logs once for each live listener; no listener method is called.
	 */
	public final void onAttachedWindow() {
		synchronized (listeners){
			for (WeakReference<CardViewListener> viewFilterCallBack : listeners) {
				if ((viewFilterCallBack.get()) != null) {
					LogUtil.logInfo("Filter callBack onAttachWindowCallBack");
				}
			}
		}
	}
}
